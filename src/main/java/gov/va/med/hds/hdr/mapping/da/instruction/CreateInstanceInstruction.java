/*
 * Creates one object with the configured factory and stores it in the data map under key, ignoring
 * the incoming value.
 */
package gov.va.med.hds.hdr.mapping.da.instruction;

import gov.va.med.hds.hdr.mapping.bean.BeanObjectFactory;

import java.util.Map;

public class CreateInstanceInstruction extends AbstractInstruction
{
    private String key;
    private BeanObjectFactory factory;
    
    protected void doInstruction(Map<String, Object> data, String value)
    {
        Object obj = factory.createInstance();
        
        // Replaces any object already stored under the same key; subclasses reach key and factory
        // through the getters.
        data.put(key, obj);
    }
    
    public BeanObjectFactory getFactory()
    {
        return factory;
    }

    public void setFactory(BeanObjectFactory factory)
    {
        this.factory = factory;
    }
    
    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }
}
