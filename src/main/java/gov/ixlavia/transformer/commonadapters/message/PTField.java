package gov.ixlavia.transformer.commonadapters.message;

/**
 * @not_implemented (Not implemented)
 */
public class PTField extends FormattedField
{
	// PT Components
	private static final String TYPE = "PT";
	private static final int COMPONENT_COUNT = 2;

	/**
	 * Constructor for default field, with
	 * empty value set.
	 **/
	public PTField()
	{
		setType(TYPE);
		// The builder's setComponents decides the final length.
		values = new FieldComponent[COMPONENT_COUNT];
	}

	/** @not_implemented (Not implemented)
	 * 
	 * @return not implemented (returns null)
	 */
	public String toCOASFormat() { return null; }

}
