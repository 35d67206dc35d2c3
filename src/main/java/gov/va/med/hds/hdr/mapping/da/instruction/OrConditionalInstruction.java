package gov.va.med.hds.hdr.mapping.da.instruction;

import gov.va.med.hds.hdr.mapping.da.condition.Condition;

import java.util.Iterator;
import java.util.Map;

public class OrConditionalInstruction extends AbstractConditionalInstruction
{

    /**
     * Stops at the first true condition; an empty condition list yields false.
     */
    protected boolean evaluateConditions(Map data, String value)
    {
        // iterate through each condition
        Iterator i = conditions.iterator();
        
        while(i.hasNext())
        {
            // if a condition is true, do the primary and
            // return true
            if(((Condition)i.next()).isTrue(data, value))
                return true;
        }
        
        // if they are all false, do the alternate and return false.
        return false;
    }
}
