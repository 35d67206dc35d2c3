package gov.ixlavia.transformer.commonadapters.message;

  public class SIField extends SimpleField {
  
    public SIField() {
      setType("SI");
    }

	/**
	 * Both constructors set the type code, so every instance carries "SI".
	 */
	public SIField(String SI) {
	  setType("SI");
	  setValue(SI);
	}//end constructor SIField
	
	public String toCOASFormat(){
      return null;
    }

  }//end class SIField
