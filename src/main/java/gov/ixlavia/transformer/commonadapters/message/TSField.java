package gov.ixlavia.transformer.commonadapters.message;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

	public class TSField extends FormattedField {
  
    public TSField() {
		setType("TS");
		// Slot 0 holds the timestamp and slot 1 the degree of precision.
		values = new FieldComponent[2];
    }//end constructor TSField

    public TSField(FieldComponent[] fields) {
	  this();
	  setComponents(fields);
	}//end constructor TSField
	
    public String toCOASFormat(){
      FieldComponent comp1 = values[0];
      FieldComponent comp2 = values[1];
      // Without a timestamp there is no COAS form. The second component is appended after the
      // field delimiter only when present.
      if ( comp1 == null ) return null;
      String dt = convertToCOASFormat(comp1);
      if ( comp2 == null ) return dt;
      return dt + getDelimiter() + comp2.toString();
    }

    public FieldComponent[] toCOASComponents(){
      FieldComponent[] coasComp = new FieldComponent[2];
      FieldComponent comp0 = values[0];
      FieldComponent comp1 = values[1];
      if ( comp0 != null ) {
	coasComp[0] = new FieldComponent(convertToCOASFormat(comp0));
      }
      coasComp[1] = comp1;
      return coasComp;
    }
    public String convertToCOASFormat(FieldComponent tsComp) {
      
      String timestamp = tsComp.toString();
      int dateLen = -1;
      boolean hasTZ = false;
      
      // The first "-" or "+" marks a zone offset, and its index is the length of the date part.
      // For "200401151230-0500", dateLen is 12.
      hasTZ = ((-1 != (dateLen = timestamp.indexOf("-"))) ?
	       true :
	       ((-1 != (dateLen = timestamp.indexOf("+"))) ?
		true :
		false));

      // if this is not a timezone, then set length to end of string
      if ( !hasTZ ) dateLen = timestamp.length();

      // fractional digits beyond the third are dropped
      if ( dateLen > 18 ) {
	timestamp = timestamp.substring(0, 18) + timestamp.substring(dateLen);
	dateLen = 18;
      }

      // the parse pattern covers the date part actually present, plus the tz if there is one
      String dateFormat = "yyyyMMddHHmmss.SSS".substring(0, dateLen) + (hasTZ?"Z":"");

      // The output is formatted in the JVM's default time zone, not the input's offset.
      DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss:SSZ");

      try {
	SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
	return df.format(sdf.parse(timestamp));
      } catch(ParseException pe) {
      	// Unparseable timestamps yield an empty string, not null.
      	return "";
      }
    }

    
    public String getTime() {
        // The timestamp component must be set before calling this.
        return values[0].toString();
    }

    public String getPrecDegree() {
        FieldComponent comp = values[1];
        if (comp != null)
        {
            return comp.toString();
        }
        return null;
    }

  }//end class TSField
