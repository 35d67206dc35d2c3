/*
 * Models an XPN field as a formatted field with eleven component slots. The array constructor
 * calls this() first so the slots exist before setComponents runs, and toCOASFormat returns null.
 */
package gov.ixlavia.transformer.commonadapters.message;

  public class XPNField extends FormattedField {
      private static final String XPN_TYPE = "XPN";
      private static final int COMPONENT_COUNT = 11;

      public XPNField() {
	  setType(XPN_TYPE);
	  values = new FieldComponent[COMPONENT_COUNT];
      }

      public XPNField(FieldComponent[] fields) {
	  this();
	  setComponents(fields);
      }
      
      public String toCOASFormat(){
         return null;
      }
      
  }
