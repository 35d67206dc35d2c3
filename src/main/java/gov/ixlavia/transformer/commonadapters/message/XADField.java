/*
 * Models an XAD field as a formatted field with twelve component slots. The array constructor
 * calls this() first so the slots exist before setComponents receives the given components, and
 * toCOASFormat returns null.
 */
package gov.ixlavia.transformer.commonadapters.message;

	public class XADField extends FormattedField {
      private static final String XAD_TYPE = "XAD";
      private static final int COMPONENT_COUNT = 12;

      public XADField() {
	  setType(XAD_TYPE);
	  values = new FieldComponent[COMPONENT_COUNT];
      }//end constructor XADField

      public XADField(FieldComponent[] fields) {
	  this();
	  setComponents(fields);
      }//end constructor XADField
      
      public String toCOASFormat(){
         return null;
      }

  }//end class XADField
