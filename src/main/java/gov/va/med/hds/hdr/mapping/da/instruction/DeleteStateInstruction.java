/*
 * Clears the shared data map except for the keys named in the comma-separated excludes string.
 */
package gov.va.med.hds.hdr.mapping.da.instruction;

import java.util.Hashtable;
import java.util.Map;

public class DeleteStateInstruction extends AbstractInstruction
{
    private String excludes;
    
    protected void doInstruction(Map<String, Object> data, String value)
    {
        // Parts are not trimmed, so "a, b" keeps "a" but looks up " b". A null excludes throws
        // NullPointerException.
        String[] excKeys = excludes.split(",");
        
        Map excMap = new Hashtable();
        
        int i = 0;
        
        for(; i <excKeys.length; i++)
        {
            Object obj = data.get(excKeys[i]);
            
            // Hashtable rejects null values, so absent keys are skipped and are not kept.
            if(obj != null)
                excMap.put(excKeys[i], obj);
        }
        
        data.clear();
        
        data.putAll(excMap);
    }

    public String getExcludes()
    {
        return excludes;
    }

    public void setExcludes(String excludes)
    {
        this.excludes = excludes;
    }
}
