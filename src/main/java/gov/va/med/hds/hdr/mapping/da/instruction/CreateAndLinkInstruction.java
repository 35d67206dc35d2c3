/*
 * Creates an object with the inherited factory and stores it under the inherited key. It then
 * links the object to whatever is stored under the destination key, using a linker made fresh for
 * this call. The incoming value is not used.
 */
package gov.va.med.hds.hdr.mapping.da.instruction;

import gov.va.med.hds.hdr.mapping.bean.BeanLinker;
import gov.va.med.hds.hdr.mapping.bean.BeanLinkerFactory;

import java.util.Map;

public class CreateAndLinkInstruction extends CreateInstanceInstruction
{
    private String destination;
        private BeanLinkerFactory linkerFactory;

    /**
     * The new object is put into the map before linking, so the entry exists even if linking
     * throws. Any earlier entry under the same key is replaced, and a missing destination reaches
     * the linker as null.
     */
    protected void doInstruction(Map<String, Object> data, String value)
    {
    // create the source
        Object obj = getFactory().createInstance();
    
        // get the destination
        Object dest = data.get(destination);
        
        // set it 
        data.put(getKey(), obj);
        
        // create linker
        BeanLinker linker = linkerFactory.createInstance();
        
        // tell the linker the destination
        linker.setDestination(dest);
        
        // link
        linker.link(obj);
    }
        
    public String getDestination()
    {
        return destination;
    }

        public void setDestination(String destination)
    {
        this.destination = destination;
    }

        public void setLinkerFactory(BeanLinkerFactory linkerFactory)
    {
        this.linkerFactory = linkerFactory;
    }
}
