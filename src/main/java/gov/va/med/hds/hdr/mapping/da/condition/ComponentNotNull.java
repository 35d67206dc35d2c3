/*
 * Tests whether one component of the incoming value holds data. isTrue reads the "messageInfo"
 * entry from the shared data map, turns the configured dotted index into two numbers, and asks
 * SegmentDataMapper.getComponentData for that piece of the value.
 */
package gov.va.med.hds.hdr.mapping.da.condition;

import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.mapping.da.SegmentDataMapper;

import java.util.Arrays;
import java.util.Map;

public class ComponentNotNull implements Condition
{
    private String componentIndex;
    
    private static final int C_IDX = 0;
    private static final int S_IDX = 1;
    
    public boolean isTrue(Map data, String value)
    {
        // The index string is parsed again on every call, and a null index throws
        // NullPointerException.
        int[] indices = parseIndicies(componentIndex);
        
        HL7MessageInfo messageInfo = (HL7MessageInfo)data.get("messageInfo");
        
        String componentData = SegmentDataMapper.getComponentData(value, indices[C_IDX], indices[S_IDX], messageInfo);
        
        // Null and the empty string both count as absent, so the condition is true only for one or
        // more characters.
        return (componentData != null && componentData.length() > 0);
    }

    private int[] parseIndicies(String index)  
    {
        // split
        int[] indicies = new int[2];
        
        // Splits at every literal dot. "3" gives {3, 0} and "3.2" gives {3, 2}; three parts
        // overrun the two-slot array, and a non-numeric part throws NumberFormatException.
        String[] strIdxs = index.split("\\.");
            
        Arrays.fill(indicies,0);
        
        for(int i = 0; i < strIdxs.length; i++)
            indicies[i] = Integer.parseInt(strIdxs[i]);

        return indicies;
    }
    
    public String getComponentIndex()
    {
        return componentIndex;
    }

    public void setComponentIndex(String componentIndex)
    {
        this.componentIndex = componentIndex;
    }

}
