package gov.ixlavia.transformer.commonadapters.message;

public class HDField extends FormattedField
{
	// HD Components
	private static final String TYPE = "HD";
	private static final int COMPONENT_COUNT = 3;

	/** Constructor for default field, with
	 * empty value set.
	 **/
	public HDField()
	{
		setType(TYPE);
		// With no array constructor, the builder's setComponents decides the final length.
		values = new FieldComponent[COMPONENT_COUNT];
	}

	/**
	 * toCOASFormat
	 * 
	 * @not_implemented (Not implemented)
	 * @return not implemented.
	 */
	public String toCOASFormat() { return null; }
}
