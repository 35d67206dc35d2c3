package gov.ixlavia.transformer.commonadapters.message;

/**
 * CM field components are a combination of other datatypes.  
 * (None of the components actually exist as units within the message, CM must
 * be created based on the requirements of the fields or segments (cardinality, optionality, data contents, etc.).)
 * This class is not completely implemented.
 */
public class CMField extends CompositeField
{
    /**
     * Constructor.
     */
    public CMField() {
        // No array is set here; values stays null until components are given, and toString throws
        // NullPointerException before that.
        setType("CM");
    }

    /**
     * Constructor.
     * @param values
     */
    public CMField(FieldComponent[] values) {
        setType("CM");
        this.values = values;
    }

    /**
     * @return (Not implemented - returns null)
     */
    public String toCOASFormat() {
        return null;
    }

    /**
     * Sets the components for this composite field.
     * @param values
     */
    public void setComponents(FieldComponent[] values) {
        // Unlike ComplexField, this keeps the caller's array rather than a copy.
        this.values = values;
    }
}
