/*
 * Holds one component's text; toString returns it as stored, which is null after the empty
 * constructor.
 */
package gov.ixlavia.transformer.commonadapters.message;

public class FieldComponent
{
    protected String compValue;

    public FieldComponent()
    {
        // empty constructor
    }

    public FieldComponent(String value)
    {
        this.compValue = value;
    }

    public String toString()
    {
        return compValue;
    }
}
