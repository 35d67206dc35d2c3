package gov.va.med.hds.hdr.mapping.da.instruction;

import java.util.Map;

public class CreatePopulateAndDiscoverCyclesInstruction extends CreateAndPopulateInstruction
{

    /* (non-Javadoc)
     * @see gov.va.med.hds.hdr.mapping.da.instruction.CreateAndPopulateInstruction#postProcess(java.util.Map, java.lang.Object)
     */
    protected Object postProcess(Map<String, Object> data, Object obj)
    {        
        data.keySet().iterator();
        
        // reuse an equal object already held in the data map, if there is one
        Object mapped = null;
        
        for(String s : data.keySet())
        {
            mapped = data.get(s);
            
            // Uses the new object's equals; the first match in key-set iteration order wins, so
            // equal objects share one instance.
            if(obj.equals(mapped))
            {
                obj = mapped;
                
                break;
            }
        }        
        
        return obj;
    }
}
