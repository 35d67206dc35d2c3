package gov.va.med.hds.hdr.hl7;

import gov.va.med.hds.hdr.hl7.parser.MessageParserException;

/**
 * Writes values into HL7 text. A delimiter string holds five characters in the order field,
 * component, repetition, escape, subcomponent, e.g. "|^~\&".
 */
public class HL7DelimiterEncoder
{
	private static final int ESCAPE = 3, SUBCOMPONENT = 4;

	/**
	 * The escape sequence letter for each delimiter, in delimiter string order.
	 */
	private static final String SEQUENCE_LETTERS = "FSRET";

	private HL7DelimiterEncoder()
	{
	}

	/**
	 * Replaces each delimiter in the value by its escape sequence, so "A|B" with "|^~\&" gives
	 * "A\F\B".
	 */
	public static String encodeHL7Delimiters(String value, String delimiters) throws MessageParserException
	{
		checkDelimiters(delimiters);
		String escape = delimiters.substring(ESCAPE, ESCAPE + 1);
		StringBuilder encoded = new StringBuilder();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			int d = delimiters.indexOf(c);
			if (d == -1)
			{
				encoded.append(c);
			}
			else
			{
				encoded.append(escape).append(SEQUENCE_LETTERS.charAt(d)).append(escape);
			}
		}
		return encoded.toString();
	}

	/**
	 * Rewrites text delimited with one set so that it is delimited with another: each character
	 * of oldDelimiters becomes the character at the same place in newDelimiters.
	 */
	public static String reDelimitHL7StringWithNewDelimiters(String text, String oldDelimiters, String newDelimiters) throws MessageParserException
	{
		checkDelimiters(oldDelimiters);
		checkDelimiters(newDelimiters);
		StringBuilder rewritten = new StringBuilder();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			int d = oldDelimiters.indexOf(c);
			rewritten.append(d == -1 ? c : newDelimiters.charAt(d));
		}
		return rewritten.toString();
	}

	private static void checkDelimiters(String delimiters) throws MessageParserException
	{
		if (delimiters == null || delimiters.length() != SUBCOMPONENT + 1)
		{
			throw new MessageParserException("A delimiter string needs field, component, repetition, escape and subcomponent characters: " + delimiters);
		}
	}
}
