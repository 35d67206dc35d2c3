/*
 * Models an XCN field as a formatted field with eighteen component slots. The array constructor
 * calls this() first so the slots exist before setComponents runs, and toCOASFormat returns null.
 */
package gov.ixlavia.transformer.commonadapters.message;

  public class XCNField extends FormattedField {
     private static final String TYPE = "XCN";
     private static final int COMPONENT_COUNT = 18;

     public XCNField() {
	 setType(TYPE);
	 values = new FieldComponent[COMPONENT_COUNT];
     } // public XCNField() {

     public XCNField(FieldComponent[] fields) {
	 this();
	 setComponents(fields);
     }

     public String toCOASFormat(){
         return null;
      }
     
  } // end class  XCNField
