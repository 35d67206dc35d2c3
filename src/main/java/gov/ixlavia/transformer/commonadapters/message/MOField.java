package gov.ixlavia.transformer.commonadapters.message;

public class MOField extends FormattedField {
  /** Constructor for default field, with
   * empty value set.
   **/
  public MOField() {
 		setType("MO");
    // Two slots by default; the array constructor swaps in a copy of any length.
    values = new FieldComponent[2];
  }

  public MOField(FieldComponent[] fields) {
		this();
		setComponents(fields);
  }

  public String toCOASFormat() { return null; }
}
