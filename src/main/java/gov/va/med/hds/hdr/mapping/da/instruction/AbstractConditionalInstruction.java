/*
 * Base for branching instructions. After the inherited filters run, the subclass evaluates its
 * conditions, and then every child in either the true list or the false list is executed in order,
 * each with the same data map and the filtered value.
 */
package gov.va.med.hds.hdr.mapping.da.instruction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractConditionalInstruction extends AbstractInstruction
{
    /**
     * This list has no default, unlike the two branch lists. The And and Or subclasses iterate it
     * directly, so it must be set before execute.
     */
    List conditions;
    List trueInstructions = new ArrayList();
    List falseInstructions = new ArrayList();
    
    protected void doInstruction(Map<String, Object> data, String value)
    {
        Iterator i = evaluateConditions(data, value) ? trueInstructions.iterator() : falseInstructions.iterator();
        
        // Each child also runs its own filters on top of the value that was already filtered here.
        while(i.hasNext())
            ((Instruction)i.next()).execute(data, value);            
    }
    
    protected abstract boolean evaluateConditions(Map data, String value);
    
    public List getConditions()
    {
        return conditions;
    }

    public void setConditions(List conditions)
    {
        this.conditions = conditions;
    }

    public List getFalseInstructions()
    {
        return falseInstructions;
    }

    public void setFalseInstructions(List falseInstructions)
    {
        this.falseInstructions = falseInstructions;
    }

    public List getTrueInstructions()
    {
        return trueInstructions;
    }

    public void setTrueInstructions(List trueInstructions)
    {
        this.trueInstructions = trueInstructions;
    }
}
