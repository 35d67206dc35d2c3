package gov.ixlavia.transformer.commonadapters.message;

 /** 
 * Person name field (HL7 PN data type).
 */
public class PNField extends FormattedField
{
	/** Constructor for default field, with
	 * empty value set.
	 **/
	public PNField()
	{
		setType("PN");
		// Six slots by default; the array constructor swaps in a copy of whatever length is
		// passed.
		values = new FieldComponent[6];
	}

	public PNField(FieldComponent[] fields) {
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
