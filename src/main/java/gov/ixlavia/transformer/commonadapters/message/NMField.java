package gov.ixlavia.transformer.commonadapters.message;

/**
 *
 * @not_implemented (Not implemented)
 *
 */
public class NMField extends SimpleField
{
	/**
	 * Constructor that performs no special processing
	 */
	public NMField() { setType("NM"); }

	/**
	 * Constructor that sets the value of the field.
	 */
	public NMField(String NM)
	{
		// NM is in FieldBuilder's simple list, so parsed NM values come through
		// SimpleFieldBuilder.
		setType("NM");
		setValue(NM);
	}

	/**
	 * toCOASFormat
	 * 
	 * @return null.
	 */
	public String toCOASFormat()
	{
		// NM has no COAS form; always null.
		return null;
	}
}
