package gov.va.med.hds.hdr.hl7;

/**
 * Decodes the HL7 escape sequences of one field, component or subcomponent value, with the
 * message's own escape character: \F\ \S\ \R\ \T\ \E\ give the delimiters back, \Xhh..\ the
 * characters of the hex bytes, \.br\ a line break, and the highlighting marks \H\ and \N\ are
 * dropped. Other sequences, and an escape character without a closing one, are kept as they are.
 */
public class HL7EscapeCharacterDecoder
{
	private HL7EscapeCharacterDecoder()
	{
	}

	public static String decodeString(String s, HL7MessageInfo messageInfo)
	{
		String escape = messageInfo.getEscapeCharacter();
		if (s == null || s.indexOf(escape) == -1)
		{
			return s;
		}
		StringBuilder decoded = new StringBuilder();
		int i = 0;
		int start;
		while ((start = s.indexOf(escape, i)) != -1)
		{
			int end = s.indexOf(escape, start + 1);
			if (end == -1)
			{
				break;
			}
			decoded.append(s, i, start);
			String sequence = s.substring(start + 1, end);
			String value = decodeSequence(sequence, messageInfo);
			decoded.append(value != null ? value : escape + sequence + escape);
			i = end + 1;
		}
		decoded.append(s.substring(i));
		return decoded.toString();
	}

	/**
	 * @return the text for the sequence between the escape characters, or null if it is not one
	 *         this class decodes
	 */
	private static String decodeSequence(String sequence, HL7MessageInfo messageInfo)
	{
		if (sequence.equals("F"))
		{
			return messageInfo.getFieldDelimeter();
		}
		if (sequence.equals("S"))
		{
			return messageInfo.getComponentSeparator();
		}
		if (sequence.equals("R"))
		{
			return messageInfo.getRepetitionSeparator();
		}
		if (sequence.equals("T"))
		{
			return messageInfo.getSubcomponentSeparator();
		}
		if (sequence.equals("E"))
		{
			return messageInfo.getEscapeCharacter();
		}
		if (sequence.equals("H") || sequence.equals("N"))
		{
			return "";
		}
		if (sequence.equals(".br"))
		{
			return "\n";
		}
		if (sequence.startsWith("X") && sequence.length() > 1 && sequence.length() % 2 == 1)
		{
			StringBuilder chars = new StringBuilder();
			try
			{
				for (int i = 1; i < sequence.length(); i += 2)
				{
					chars.append((char) Integer.parseInt(sequence.substring(i, i + 2), 16));
				}
			}
			catch (NumberFormatException e)
			{
				return null;
			}
			return chars.toString();
		}
		return null;
	}
}
