/*
 * Models an ST field as a composite whose components array is assigned directly from the caller
 * with no preset size; toCOASFormat returns null.
 */
package gov.ixlavia.transformer.commonadapters.message;

  	public class STField extends CompositeField {
  
    public STField() {
      setType("ST");
    }

	public STField(FieldComponent[] fields) {
	  setType("ST");
	  values = fields;
	}//end constructor STField
	
      public String toCOASFormat(){
        return null;
      }
  
  	  public void setComponents(FieldComponent[] fields) {
	  	values = fields;
	  }

	}//end class STField
