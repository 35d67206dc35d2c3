package gov.ixlavia.transformer.commonadapters.message;

public class CXField extends FormattedField
{
	// CX Components
	private static final String CX_TYPE = "CX";
	/**
	 * Sizes the default array only; the array constructor replaces it with a copy of whatever
	 * length is passed.
	 */
	private static final int COMPONENT_COUNT = 8;

	/** Constructor for default field, with
	 * empty value set.
	 **/
	public CXField()
	{
		setType(CX_TYPE);
		values = new FieldComponent[COMPONENT_COUNT];
	}
	
	public CXField(FieldComponent[] fields) {
		this();
    setComponents(fields);
  }

	/**
	 * toCOASFormat
	 * 
	 * @not_implemented (Not implemented)
	 * @return not implemented
	 */
	public String toCOASFormat() { return null; }
}
