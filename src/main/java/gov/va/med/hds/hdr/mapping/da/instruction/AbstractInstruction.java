/*
 * Template for all instructions. execute first passes the value through the configured filters,
 * then hands the result and the shared data map to the subclass's doInstruction, which reads and
 * writes that map to pass objects between instructions.
 */
package gov.va.med.hds.hdr.mapping.da.instruction;

import gov.va.med.hds.hdr.mapping.da.filter.DataFilter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractInstruction implements Instruction
{
    private String index;
    private List filters;
    
    public void execute(Map<String, Object> data, String value)
    {
        // Filtering comes first, so doInstruction only ever sees the rewritten value.
        value = doFilters(data, value);
        doInstruction(data, value);
    }
    
    protected String doFilters(Map<String, Object> data, String value)
    {
        // A null or empty list leaves the value unchanged. Otherwise each filter receives the
        // previous filter's output, so list order matters.
        if(filters != null && filters.size() > 0)
        {
            Iterator iter = filters.iterator();
            
            DataFilter filter = null;
            
            while(iter.hasNext())
            {
                filter = (DataFilter)iter.next();
                value = filter.filter(value, data);
            }
        }      
        
        return value;
    }
    
    protected abstract void doInstruction(Map<String, Object> data, String value);
    
    /**
     * @return Returns the index.
     */
    public String getIndex()
    {
        return index;
    }
    
    /**
     * @param index The index to set.
     */
    public void setIndex(String index)
    {
        this.index = index;
    }
    
    public List getFilters()
    {
        return filters;
    }

    public void setFilters(List filters)
    {
        this.filters = filters;
    }    
}
