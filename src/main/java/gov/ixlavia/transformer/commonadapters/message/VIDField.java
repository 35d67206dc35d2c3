/*
 * Models a VID field as a formatted field with three empty component slots allocated at
 * construction; it has no constructor taking components, and toCOASFormat returns null.
 */
package gov.ixlavia.transformer.commonadapters.message;

	public class VIDField extends FormattedField {
      private static final String TYPE = "VID";
      private static final int COMPONENT_COUNT = 3;
  
      public VIDField() {
	  setType(TYPE);
	  values = new FieldComponent[COMPONENT_COUNT];
      }//end constructor VIDFIeld

      public String toCOASFormat(){
         return null;
      }
      
  }//end class VIDField
