/*
 * Models an XTN field as a formatted field with nine component slots. The array constructor calls
 * this() first so the slots exist before setComponents receives the given components, and
 * toCOASFormat returns null.
 */
package gov.ixlavia.transformer.commonadapters.message;

    public class XTNField extends FormattedField {
        private static final String XTN_TYPE = "XTN";
        private static final int COMPONENT_COUNT = 9;

        public XTNField() {
            setType(XTN_TYPE);
         	values = new FieldComponent[COMPONENT_COUNT];
        }
        
        public XTNField(FieldComponent[] fields) {
          this();
          setComponents(fields);
        }
  		
        public String toCOASFormat(){
           return null;
        }
    }
