package gov.ixlavia.transformer.commonadapters.message;

/**
 *
 * @not_implemented (Not implemented)
 *
 */
public class DLNField extends FormattedField
{
        /** Constants allowing identification of the field type and number
     * of sub components.
     **/
   private static final String DLN_TYPE = "DLN";
   /**
    * The array constructor replaces the default with a copy.
    */
   private static final int COMPONENT_COUNT = 9;


  /** Constructor for default field, with
   * empty value set.
   **/
  public DLNField() {
 		setType(DLN_TYPE);
    values = new FieldComponent[COMPONENT_COUNT];
  }
	
  public DLNField(FieldComponent[] fields) {
		this();
    setComponents(fields);
  }

	public String toCOASFormat() { return null; }
}
