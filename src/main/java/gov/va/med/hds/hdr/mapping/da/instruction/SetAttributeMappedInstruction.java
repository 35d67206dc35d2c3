package gov.va.med.hds.hdr.mapping.da.instruction;

import gov.va.med.hds.hdr.mapping.bean.BeanMutator;

import java.util.Map;

public class SetAttributeMappedInstruction extends SetAttributeInstruction
{
    private String mapped;
    
    public String getMapped()
    {
        return mapped;
    }

    public void setMapped(String mapped)
    {
        this.mapped = mapped;
    }

    /**
     * The incoming value is ignored after filtering; the object under the mapped key is passed
     * instead, or null if it is absent.
     */
    public void doInstruction(Map data, String value)
    {
        // create mutator, tell it the value and mutatee
        BeanMutator mutator = mutatorFactory.createInstance();
        
        mutator.setMutatee(data.get(operand));
        
        // the mapped object is passed as is, not as a string
        mutator.setValue(data.get(mapped));
    }    
}
