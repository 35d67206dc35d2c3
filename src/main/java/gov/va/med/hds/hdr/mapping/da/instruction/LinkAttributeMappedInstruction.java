/*
 * Links two objects already in the data map: the one under linkedKey is attached to the one under
 * destinationKey, through a linker made fresh for each call. The incoming value is not used.
 */
package gov.va.med.hds.hdr.mapping.da.instruction;

import gov.va.med.hds.hdr.mapping.bean.BeanLinker;
import gov.va.med.hds.hdr.mapping.bean.BeanLinkerFactory;

import java.util.Map;

public class LinkAttributeMappedInstruction extends AbstractInstruction
{
    private String destinationKey;
    private String linkedKey;
    
    private BeanLinkerFactory linkerFactory;
    
    protected void doInstruction(Map data, String value)
    {
        // A missing key yields null, which is handed to the linker unchanged.
        Object destination = data.get(destinationKey);
        Object linked = data.get(linkedKey);
        
        BeanLinker linker = linkerFactory.createInstance();
        
        // The destination is set before link is called, the same order CreateAndLinkInstruction
        // uses.
        linker.setDestination(destination);
        
        linker.link(linked);
    }
        
    public String getDestinationKey()
    {
        return destinationKey;
    }

    public void setDestinationKey(String destinationKey)
    {
        this.destinationKey = destinationKey;
    }

    public String getLinkedKey()
    {
        return linkedKey;
    }

    public void setLinkedKey(String linkedKey)
    {
        this.linkedKey = linkedKey;
    }

    public void setLinkerFactory(BeanLinkerFactory linkerFactory)
    {
        this.linkerFactory = linkerFactory;
    }

}
