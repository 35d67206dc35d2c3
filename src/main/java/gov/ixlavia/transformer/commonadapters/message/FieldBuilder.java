package gov.ixlavia.transformer.commonadapters.message;

import gov.va.med.hds.hdr.hl7.HL7MessageInfo;

/**
 * Chooses how a field string becomes a Field, based only on its type code.
 */
public abstract class FieldBuilder
{

	/**
	 * createField
	 * 
	 * @return the field specified by the string fieldStr.
	 */
	public abstract Field createField(
				String type, String fieldStr, HL7MessageInfo messageInfo
				);

  // static factory method for field builders
  public static FieldBuilder getInstance(String theType)
  {

		// Repeating types are checked first, then the simple types;
		// every other type is handled as a complex field.
    if (theType.startsWith("R-")) return new RepeatingFieldBuilder();
		// Matching is exact and case-sensitive; a new simple type must be added here, since an
		// unlisted code such as "TS" needs a matching Field class.
		if (theType.equals("ID")) return new SimpleFieldBuilder();
		if (theType.equals("SS")) return new SimpleFieldBuilder();
		if (theType.equals("NM")) return new SimpleFieldBuilder();
		if (theType.equals("SI")) return new SimpleFieldBuilder();
		if (theType.equals("DT")) return new SimpleFieldBuilder();
		if (theType.equals("TN")) return new SimpleFieldBuilder();
		if (theType.equals("TM")) return new SimpleFieldBuilder();
		if (theType.equals("UD")) return new SimpleFieldBuilder();
		return new ComplexFieldBuilder();
	}

}
