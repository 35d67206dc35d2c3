package gov.va.med.hds.hdr.hl7;

/**
 * The delimiters and version of one HL7 (ER7) message, as its MSH segment declares them.
 */
public interface HL7MessageInfo
{
	/**
	 * Ends each segment.
	 */
	String LINE_DELIMETER = "\r";

	/**
	 * @return MSH-1, e.g. "|"
	 */
	String getFieldDelimeter();

	/**
	 * @return the first encoding character of MSH-2, e.g. "^"
	 */
	String getComponentSeparator();

	/**
	 * @return the second encoding character of MSH-2, e.g. "~"
	 */
	String getRepetitionSeparator();

	/**
	 * @return the third encoding character of MSH-2, e.g. "\"
	 */
	String getEscapeCharacter();

	/**
	 * @return the fourth encoding character of MSH-2, e.g. "&"
	 */
	String getSubcomponentSeparator();

	/**
	 * @return the first component of MSH-12, e.g. "2.4"; "" when the message gives none
	 */
	String getVersion();
}
