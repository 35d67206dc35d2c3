/*
 * Holds a UD value as a simple field; toCOASFormat returns null.
 */
package gov.ixlavia.transformer.commonadapters.message;

  	public class UDField extends SimpleField {
  
    public UDField() {
      setType("UD");
    }

	public UDField(String ud) {
	  setType("UD");
	  setValue(ud);
	}//end constructor UDField

	  public String toCOASFormat(){
      return null;
      }
	
  }//end class UDField
