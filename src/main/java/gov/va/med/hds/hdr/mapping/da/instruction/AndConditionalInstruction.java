package gov.va.med.hds.hdr.mapping.da.instruction;

import gov.va.med.hds.hdr.mapping.da.condition.Condition;

import java.util.Iterator;
import java.util.Map;

public class AndConditionalInstruction extends AbstractConditionalInstruction
{

    /**
     * Stops at the first false condition; an empty condition list yields true.
     */
    protected boolean evaluateConditions(Map data, String value)
    {
        // iterate through each condition
        Iterator i = conditions.iterator();
        
        while(i.hasNext())
        { 
            // if a condition is not true, do the alternate and return false.
            if(!((Condition)i.next()).isTrue(data, value))
                return false;
        }
        
        // if they are all true, do the primary and return true.
        return true;
    }
}
