/*
 * CK-typed complex field that starts with four empty component slots.
 */
package gov.ixlavia.transformer.commonadapters.message;

/**
 * @not_implemented (Not implemented)
 *
 */
public class CKField extends FormattedField {
  public CKField() {
    setType("CK");
    values = new FieldComponent[4];
  }

	public CKField(FieldComponent[] fields) {
		this();
		// Keeps the caller's array itself rather than a copy, so later edits to it change this
		// field.
		values = fields;
	}

	public String toCOASFormat() { return null; }
}
