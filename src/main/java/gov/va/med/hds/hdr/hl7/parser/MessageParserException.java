package gov.va.med.hds.hdr.hl7.parser;

/**
 * Checked failure to read an HL7 message or its delimiters.
 */
public class MessageParserException extends Exception
{
	public MessageParserException(String message)
	{
		super(message);
	}
}
