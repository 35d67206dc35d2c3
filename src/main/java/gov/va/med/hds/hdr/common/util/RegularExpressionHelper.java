package gov.va.med.hds.hdr.common.util;

import gov.va.med.hds.hdr.hl7.HL7MessageInfo;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * This class provides methods which assist in working with regular expressions
 * When writing a regular expression intended to process a list of messages that may
 * not have the same field delimiters as the message being compared against you have
 * a couple of options.  The first is to write a regular expression that is robust
 * enough to handle these differences.  This is often difficult and time consuming to
 * do.  The second option is to provide a generic expression using the generic HL7
 * delimiters and provide a mapping for the actual separators used in each message.
 * This class provides methods that will assist in utilizing the second option.
 *
 */
public class RegularExpressionHelper
{
	private static final String ESC_CHAR = "\\";
	private static final String SEP_FIELD = "|";
	private static final String SEP_REPEAT = "~";
	private static final String SEP_COMPONENT = "^";
	private static final String SEP_SUBCOMPONENT = "&";
	private static final List SPECIAL_CHARS = Arrays.asList(new String[] {"[", "\\", "^", "$", ".", "|", "?", "*", "+", "(", ")"});
	
	/**
	 * This method will escape all of the special characters needed by the regular expression parser
	 * @param unEscaped The string to be escaped
	 * @return An escaped version of the incoming text.
	 */
	public static String escape(String unEscaped)
	{
		StringBuilder escaped = new StringBuilder();
		
		char[] chars = unEscaped.toCharArray();
		
		for (int i = 0; i < chars.length; i++)
		{
			switch(chars[i])
			{
				case '[' :
				case '\\' :
				case '^' :
				case '$' :
				case '.' :
				case '|' :
				case '+' :
				case '?' :
				case '*' :
				case '(' :
				case ')' :
					escaped.append(ESC_CHAR);
			}
		
			escaped.append(chars[i]);
		}
		
		return escaped.toString();
	}
	
	/**
	 * A backslash is dropped and marks the next character. An escaped special character is
	 * replaced by the message's own delimiter and re-escaped. With field delimiter "#", "\|"
	 * becomes "\#", while a bare "|" stays alternation.
	 */
	public static String genericToMessageSpecific(HL7MessageInfo messageInfo, String regEx)
	{
		String append = null;
		boolean bEscaped = false;
		char[] expression = regEx.toCharArray();
		regEx = "";
		Map<String, String> swapMap = new Hashtable<String, String>();
		
		//Map any separators which are not the same between generic and message-specific
		if (! SEP_FIELD.equals(messageInfo.getFieldDelimeter()))
		{
			swapMap.put(SEP_FIELD, messageInfo.getFieldDelimeter());
		}
		
		if (! SEP_REPEAT.equals(messageInfo.getRepetitionSeparator()))
		{
			swapMap.put(SEP_REPEAT, messageInfo.getRepetitionSeparator());
		}
		
		if (! SEP_COMPONENT.equals(messageInfo.getComponentSeparator()))
		{
			swapMap.put(SEP_COMPONENT, messageInfo.getComponentSeparator());
		}
		
		if (! SEP_SUBCOMPONENT.equals(messageInfo.getSubcomponentSeparator()))
		{
			swapMap.put(SEP_SUBCOMPONENT, messageInfo.getSubcomponentSeparator());
		}
		
		//In this first case we recognize that the receiving system might actually want those special characters
		//as possible values in the regular expression.
		for (int i = 0; i < expression.length; i++)
		{
			char c = expression[i];
			
			if (bEscaped || !(bEscaped = ESC_CHAR.equals(c + "")))
			{
				if (SPECIAL_CHARS.contains(c + ""))
				{
					if (bEscaped)
					{
						append = (append = swapMap.get(c + "")) != null ? append : c + "";
						append = SPECIAL_CHARS.contains(c + "") ? ESC_CHAR + append : append;
						regEx += append;
						bEscaped = false;
					}
					else
					{
						regEx += c + "";
					}
				}
				else
				{
					// '~' and '&' are not special, so they are swapped wherever they appear.
					append = (append = swapMap.get(c + "")) != null ? append : c + "";
					append = SPECIAL_CHARS.contains(c + "") ? ESC_CHAR + append : append;
					regEx += append;
					bEscaped = false;
				}
			}
		}
		
		return regEx;
	}
}
