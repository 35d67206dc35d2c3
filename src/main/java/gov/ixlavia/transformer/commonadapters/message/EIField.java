package gov.ixlavia.transformer.commonadapters.message;

/**
 *
 * @not_implemented (Not implemented)
 *
 */
public class EIField extends FormattedField
{

      /** Constants allowing identification of the field type and number
     * of sub components.
     **/
   private static final String EI_TYPE = "EI";
   /**
    * Sizes the default array only; the array constructor replaces it with a copy of whatever
    * length is passed.
    */
   private static final int COMPONENT_COUNT = 4;
  

  /** Constructor for default field, with
   * empty value set.
   **/
  public EIField() {
 		setType(EI_TYPE);
    values = new FieldComponent[COMPONENT_COUNT];
  }
	
  public EIField(FieldComponent[] fields) {
		this();
    setComponents(fields);
  }

	/**
	 * toCOASFormat
	 * 
	 * @not_implemented (Not implemented)
	 * @return null
	 */
	public String toCOASFormat() { return null; }

}
