/*
 * Holds a TN value as a simple field whose COAS form is the stored value, passed through
 * unchanged.
 */
package gov.ixlavia.transformer.commonadapters.message;

  public class TNField extends SimpleField {
  
    public TNField() {
    	setType("TN");
    }
	
    public TNField(String tn) {
	   setType("TN");	   
	   setValue(tn);
    }//end constructor TNField

    public String toCOASFormat(){
      return value;
      }
  }//end class TNField
