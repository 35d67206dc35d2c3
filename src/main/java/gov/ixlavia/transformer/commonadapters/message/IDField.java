package gov.ixlavia.transformer.commonadapters.message;

/**
 * ID data type, handled as a String.
 */
public class IDField extends SimpleField
{
	/**
	 * Constructor - empty
	 */
	public IDField() { setType("ID"); }

	/**
	 * Constructor - value
	 */
	public IDField(String id)
	{
		// ID is in FieldBuilder's simple list, so parsed ID values come through
		// SimpleFieldBuilder.
		setType("ID");
		setValue(id);
	}

	/**
	 * toCOASFormat
	 * 
	 * @return null.
	 */
	public String toCOASFormat()
	{
		// Not implemented
		// ID has no COAS form; always null.
		return null;
	}
}
