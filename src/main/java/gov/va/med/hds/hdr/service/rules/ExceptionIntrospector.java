/*
 * Reports whether any element's toString matches a regular expression, stopping at the first
 * match; an empty list gives false.
 */
package gov.va.med.hds.hdr.service.rules;

import java.util.Iterator;
import java.util.List;

public class ExceptionIntrospector {
    
    public static boolean includes(List elements, String pattern) {

        boolean retVal = false;
        Iterator iter = elements.iterator();
        String trace = null;
        
        while (iter.hasNext() && !retVal) {
            trace = iter.next().toString();
            // String.matches needs the whole text to match, so a fragment needs .* on both sides.
            if (trace.matches(pattern)) {
                retVal = true;
            } else {
                retVal = false;
            }
        }
        
        return retVal;
    }
    
    
}
