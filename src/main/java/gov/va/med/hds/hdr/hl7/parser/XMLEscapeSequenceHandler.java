package gov.va.med.hds.hdr.hl7.parser;

import gov.va.med.hds.hdr.hl7.HL7EscapeCharacterDecoder;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;

/**
 * Turns a token's HL7 escape sequences into plain text for an XML document: the sequences are
 * decoded, and characters XML 1.0 cannot hold (control characters other than tab, line feed and
 * carriage return) are dropped. The XML writer escapes the markup characters itself.
 */
public class XMLEscapeSequenceHandler
{
	public String handle(String text, HL7MessageInfo messageInfo)
	{
		String decoded = HL7EscapeCharacterDecoder.decodeString(text, messageInfo);
		StringBuilder xmlText = new StringBuilder(decoded.length());
		for (int i = 0; i < decoded.length(); i++)
		{
			char c = decoded.charAt(i);
			if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
			{
				xmlText.append(c);
			}
		}
		return xmlText.toString();
	}
}
