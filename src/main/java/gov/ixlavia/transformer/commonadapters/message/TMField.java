/*
 * Holds an HL7 TM time string and splits it by fixed positions into hour, minute and optional
 * second.
 */
package gov.ixlavia.transformer.commonadapters.message;

  public class TMField extends SimpleField {
  
    public TMField() {
    	setType("TM");
    }
	
    public TMField(String time) {
	   setType("TM");	   
	   setValue(time);
    }//end constructor TMField

    public String toCOASFormat(){
    	return null;
    }
    
    /**
     * Reads fixed positions of an HHMM[SS] value: for "143005" hour is "14", minute "30" and
     * second "05"; for "1430" second is null.
     */
    public String getHour() {
        return value.substring(0, 2);
    }

    public String getMinute() {
        return value.substring(2, 4);
    }

    public String getSecond()
    {
        if ( value.length() >= 6 ) return value.substring(4, 6);
        return null;
    }
  }//end class TMField
