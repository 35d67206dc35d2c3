/*
 * Appends the value to the string already stored under the inherited name, then passes the result
 * to the parent's doInstruction.
 */
package gov.va.med.hds.hdr.mapping.da.instruction;

import java.util.Map;

public class AppendMappedPropertyInstruction extends MapPropertyInstructon
{
    private String separator;
    
    protected void doInstruction(Map<String, Object> data, String value)
    {
        // get mapped data
        Object mapped = data.get(name);
        // A missing entry becomes empty, but the separator is still added. With separator ",",
        // value "B" gives "A,B" when "A" is stored and ",B" when nothing is.
        String mappedValue = (mapped != null ? (String)mapped : "");
        
        // append separator
        if( separator != null )
            mappedValue = mappedValue + separator;
        
        // call super
        super.doInstruction(data, mappedValue + value);
    }
    
    public String getSeparator()
    {
        return separator;
    }

    public void setSeparator(String separator)
    {
        this.separator = separator;
    }

}
