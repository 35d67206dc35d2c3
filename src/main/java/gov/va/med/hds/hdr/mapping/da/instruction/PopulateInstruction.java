/*
 * Fills attributes of an object already stored under key, using data drawn from the incoming
 * value. For each attributeMap entry, the key is a dotted field index passed with "messageInfo" to
 * SegmentDataMapper.getFieldData, and the value names a mutator factory in the bytecode registry.
 * A fresh mutator then writes the data onto the object. Nothing is written back to the map.
 */
package gov.va.med.hds.hdr.mapping.da.instruction;

import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.mapping.bean.BeanMutator;
import gov.va.med.hds.hdr.mapping.da.ByteCodeRegistry;
import gov.va.med.hds.hdr.mapping.da.SegmentDataMapper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PopulateInstruction extends AbstractInstruction
{
    
    /**
     * These fields are protected, so subclasses can read or replace them.
     */
    protected String key;
    protected Map attributeMap;
    protected ByteCodeRegistry bytecodeRegistry;
    
    private static final int C_IDX = 0;
    private static final int S_IDX = 1;

    /**
     * If key is absent, the resulting null is passed to every mutator as is.
     */
    protected void doInstruction(Map data, String value)
    {
        // get the object to populate
        Object obj = data.get(key);
        
        HL7MessageInfo messageInfo = (HL7MessageInfo)data.get("messageInfo");
        
        // get an iter to iterate over the attribute map
        Set keys = attributeMap.keySet();
        
        Iterator iter = keys.iterator();
        
        BeanMutator cvMutator = null;
        String nextKey = null;      // key - the attribute
        String nextVal = null;      // value - the segment
        String val = null;
        
        int[] indicies = null;
        
        while(iter.hasNext())
        {
            nextKey = (String)iter.next();

            nextVal = (String)attributeMap.get(nextKey);
            
            indicies = parseIndicies(nextKey);
            
            // Both index numbers and the message info go to getFieldData; when the index has only
            // one part, the second number is 0.
            val = SegmentDataMapper.getFieldData(value, indicies[C_IDX], indicies[S_IDX], messageInfo);    
            
            cvMutator = bytecodeRegistry.getMutatorFactory(nextVal).createInstance();
            
            cvMutator.setMutatee(obj);
            
            cvMutator.setValue(val);                
        }        
    }
    
    private int[] parseIndicies(String index)  
    {
        // split
        int[] indicies = new int[2];
        
        // Splits at every dot. "4" gives {4, 0} and "4.1" gives {4, 1}, but "4.1.2" overruns the
        // two-slot array and throws ArrayIndexOutOfBoundsException.
        String[] strIdxs = index.split("\\.");
            
        Arrays.fill(indicies,0);
        
        for(int i = 0; i < strIdxs.length; i++)
            indicies[i] = Integer.parseInt(strIdxs[i]);

        return indicies;
    }
    
    public Map getAttributeMap()
    {
        return attributeMap;
    }

    public void setAttributeMap(Map attributeMap)
    {
        this.attributeMap = attributeMap;
    }
    
    /**
     * @return Returns the bytecodeRegistry.
     */
    public ByteCodeRegistry getBytecodeRegistry()
    {
        return bytecodeRegistry;
    }

    /**
     * @param bytecodeRegistry The bytecodeRegistry to set.
     */
    public void setBytecodeRegistry(ByteCodeRegistry bytecodeRegistry)
    {
        this.bytecodeRegistry = bytecodeRegistry;
    }

    /**
     * @return Returns the key.
     */
    public String getKey()
    {
        return key;
    }
    
    /**
     * @param key The key to set.
     */
    public void setKey(String key)
    {
        this.key = key;
    }
}
