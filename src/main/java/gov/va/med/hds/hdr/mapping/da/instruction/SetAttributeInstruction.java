/*
 * Writes the filtered value onto the object stored under operand, through a mutator made fresh on
 * each call.
 */
package gov.va.med.hds.hdr.mapping.da.instruction;

import gov.va.med.hds.hdr.mapping.bean.BeanMutator;
import gov.va.med.hds.hdr.mapping.bean.BeanMutatorFactory;

import java.util.Map;

public class SetAttributeInstruction extends AbstractInstruction
{
    protected String operand;
    protected BeanMutatorFactory mutatorFactory;
    
    /**
     * This method is public, so it can be called without the filters that execute applies.
     * SetAttributeMappedInstruction overrides it to pass a stored object instead of the string.
     */
    public void doInstruction(Map data, String value)
    {
        // create mutator, tell it the value and mutatee
        BeanMutator mutator = mutatorFactory.createInstance();
        
        mutator.setMutatee(data.get(operand));
        mutator.setValue(value);
    }
    
    public void setMutatorFactory(BeanMutatorFactory mutatorFactory)
    {
        this.mutatorFactory = mutatorFactory;
    }

    public void setOperand(String operand)
    {
        this.operand = operand;
    }    
}
