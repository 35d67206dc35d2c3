package gov.va.med.hds.hdr.mapping.da.instruction;

import java.util.Map;

/**
 * Keeps the filtered value in the data map under the configured name, where a later
 * instruction reads it back.
 */
public class MapPropertyInstructon extends AbstractInstruction
{
    protected String name;

    protected void doInstruction(Map<String, Object> data, String value)
    {
        data.put(name, value);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
