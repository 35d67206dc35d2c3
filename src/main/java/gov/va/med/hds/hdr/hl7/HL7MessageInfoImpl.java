package gov.va.med.hds.hdr.hl7;

import gov.va.med.hds.hdr.common.util.StringHelper;

/**
 * Reads the delimiters and version from the first MSH segment of a message. Text before "MSH" is
 * skipped; a message without one, or an encoding field shorter than four characters, keeps the
 * HL7 defaults "|", "^", "~", "\" and "&" for what it does not declare.
 */
public class HL7MessageInfoImpl implements HL7MessageInfo
{
	private static final String HEADER = "MSH";

	private String fieldDelimeter = "|";
	private String componentSeparator = "^";
	private String repetitionSeparator = "~";
	private String escapeCharacter = "\\";
	private String subcomponentSeparator = "&";
	private String version = "";

	/**
	 * The HL7 default delimiters.
	 */
	public HL7MessageInfoImpl()
	{
	}

	/**
	 * @param message a whole message or its MSH line, possibly preceded by other text
	 */
	public HL7MessageInfoImpl(String message)
	{
		int start = (message == null) ? -1 : message.indexOf(HEADER);
		if (start == -1 || message.length() <= start + HEADER.length())
		{
			return;
		}
		int end = start;
		while (end < message.length() && message.charAt(end) != '\r' && message.charAt(end) != '\n')
		{
			end++;
		}
		String header = message.substring(start, end);

		fieldDelimeter = header.substring(HEADER.length(), HEADER.length() + 1);
		String[] fields = StringHelper.split(header, fieldDelimeter);
		// fields[1] is MSH-2: component, repetition, escape and subcomponent, in that order
		String encoding = fields.length > 1 ? fields[1] : "";
		if (encoding.length() > 0)
		{
			componentSeparator = encoding.substring(0, 1);
		}
		if (encoding.length() > 1)
		{
			repetitionSeparator = encoding.substring(1, 2);
		}
		if (encoding.length() > 2)
		{
			escapeCharacter = encoding.substring(2, 3);
		}
		if (encoding.length() > 3)
		{
			subcomponentSeparator = encoding.substring(3, 4);
		}
		// fields[11] is MSH-12
		if (fields.length > 11)
		{
			version = StringHelper.split(fields[11], componentSeparator)[0];
		}
	}

	public String getFieldDelimeter()
	{
		return fieldDelimeter;
	}

	public String getComponentSeparator()
	{
		return componentSeparator;
	}

	public void setComponentSeparator(String componentSeparator)
	{
		this.componentSeparator = componentSeparator;
	}

	public String getRepetitionSeparator()
	{
		return repetitionSeparator;
	}

	public String getEscapeCharacter()
	{
		return escapeCharacter;
	}

	public String getSubcomponentSeparator()
	{
		return subcomponentSeparator;
	}

	public String getVersion()
	{
		return version;
	}

	public static String getFieldDelimeter(String message)
	{
		return new HL7MessageInfoImpl(message).getFieldDelimeter();
	}

	public static String getComponentSeparator(String message)
	{
		return new HL7MessageInfoImpl(message).getComponentSeparator();
	}

	public static String getRepetitionSeparator(String message)
	{
		return new HL7MessageInfoImpl(message).getRepetitionSeparator();
	}

	public static String getEscapeCharacter(String message)
	{
		return new HL7MessageInfoImpl(message).getEscapeCharacter();
	}

	public static String getSubcomponentSeparator(String message)
	{
		return new HL7MessageInfoImpl(message).getSubcomponentSeparator();
	}
}
