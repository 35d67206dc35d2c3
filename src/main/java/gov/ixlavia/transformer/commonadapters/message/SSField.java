/*
 * Holds an SS value as a simple field whose COAS form is the raw value, unchanged.
 */
package gov.ixlavia.transformer.commonadapters.message;

  	public class SSField extends SimpleField {
  
    public SSField() {
      setType("SS");
    }

	public SSField(String ss) {
	  setType("SS");
	  setValue(ss);
	}//end constructor SSField
	
	  public String toCOASFormat(){
      return value;
    }
	
  }//end class SSField
