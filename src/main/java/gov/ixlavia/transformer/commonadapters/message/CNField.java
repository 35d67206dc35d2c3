/*
 * CN-typed complex field with eight empty component slots, unless it is built from an array, which
 * setComponents copies.
 */
package gov.ixlavia.transformer.commonadapters.message;

/**
 * @not_implemented (Not implemented)
 *
 */
public class CNField extends FormattedField {
  public CNField() {
 	  setType("CN");
    values = new FieldComponent[8];
  }

   public CNField(FieldComponent[] fields) {
		this();
    setComponents(fields);
  }

  public String toCOASFormat() { return null; }
}
