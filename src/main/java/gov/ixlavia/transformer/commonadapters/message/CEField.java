/*
 * CE-typed complex field that starts with six empty component slots; the array constructor
 * replaces them with a copy of the given array.
 */
package gov.ixlavia.transformer.commonadapters.message;

/**
 * @not_implemented (Not implemented)
 *
 */
public class CEField extends FormattedField {
  public CEField() {
    setType("CE");
    values = new FieldComponent[6];
  }

  public CEField(FieldComponent[] fields) {
		this();
    setComponents(fields);
  }

	public String toCOASFormat() { return null; }
}
