package gov.ixlavia.transformer.commonadapters.message;

/**
 *
 * @not_implemented (Not implemented)
 *
 */
public class CQField extends FormattedField
{
	/** Constructor for default field, with
	 * empty value set.
	 **/
	public CQField()
	{
		setType("CQ");
		// Two slots by default; the array constructor swaps in a copy of any length.
		values = new FieldComponent[2];
	}
	
	public CQField(FieldComponent[] fields) {
		this();
    setComponents(fields);
	}

	/**
	 * toCOASFormat
	 * 
	 * @return null
	 */
	public String toCOASFormat() { return null; }

}
