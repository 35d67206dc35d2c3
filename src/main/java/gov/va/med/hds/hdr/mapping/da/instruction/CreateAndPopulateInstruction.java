/*
 * Creates a new object, fills its attributes from the incoming value, and stores it in the data
 * map. Each attributeMap entry pairs a dotted field index with a registry name. The index selects
 * data through SegmentDataMapper.getFieldData, and the name picks a mutator factory from the
 * bytecode registry whose mutator writes that data onto the object.
 */
package gov.va.med.hds.hdr.mapping.da.instruction;

import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.mapping.bean.BeanMutator;
import gov.va.med.hds.hdr.mapping.bean.BeanObjectFactory;
import gov.va.med.hds.hdr.mapping.da.ByteCodeRegistry;
import gov.va.med.hds.hdr.mapping.da.SegmentDataMapper;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CreateAndPopulateInstruction extends AbstractInstruction
{
    private String key;
    private BeanObjectFactory factory;
    /**
     * Keys are index strings such as "5" or "5.2"; values are names looked up in bytecodeRegistry.
     */
    private Map attributeMap;
    private ByteCodeRegistry bytecodeRegistry;
    
    private static final int C_IDX = 0;
    private static final int S_IDX = 1;

    protected void doInstruction(Map<String, Object> data, String value)
    {
        //create
        Object obj = factory.createInstance();
        
        HL7MessageInfo messageInfo = (HL7MessageInfo)data.get("messageInfo");
        
        // get an iter to iterate over the attribute map
        Set keys = attributeMap.keySet();
        
        // Attributes are set in the key set's iteration order, which depends on the Map type
        // supplied.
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
            
            val = SegmentDataMapper.getFieldData(value, indicies[C_IDX], indicies[S_IDX], messageInfo);    
            
            // A new mutator is created for each attribute and pointed at the object before it
            // receives the value.
            cvMutator = bytecodeRegistry.getMutatorFactory(nextVal).createInstance();
            
            cvMutator.setMutatee(obj);
            
            cvMutator.setValue(val);                
        }            

        // set result of create and populate to return
        data.put(key, postProcess(data, obj)); 
    }
    
    /**
     * Hook for subclasses, called after all attributes are set; its result replaces any entry
     * under key. Here it returns the object unchanged.
     */
    protected Object postProcess(Map<String, Object> data, Object obj)
    {        
        return obj;
    }
    
    private int[] parseIndicies(String index)  
    {
        // split
        int[] indicies = {0,0};
        
        // Splits at the first dot only. "5" gives {5, 0} and "5.2" gives {5, 2}, while "5.2.1"
        // leaves "2.1" as the second part and throws NumberFormatException.
        int dotIdx = index.indexOf('.');
        
        if(dotIdx != -1)
        {
            indicies[C_IDX] = Integer.parseInt(index.substring(0, dotIdx));
            indicies[S_IDX] = Integer.parseInt(index.substring(dotIdx + 1));
        } else indicies[C_IDX] = Integer.parseInt(index);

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
    
    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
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
     * @return Returns the factory.
     */
    public BeanObjectFactory getFactory()
    {
        return factory;
    }

    /**
     * @param factory The factory to set.
     */
    public void setFactory(BeanObjectFactory factory)
    {
        this.factory = factory;
    }
}
