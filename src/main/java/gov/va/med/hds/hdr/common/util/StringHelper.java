package gov.va.med.hds.hdr.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * String utilities.
 */
public class StringHelper
{
	/**
	 * Splits the text at each occurrence of the literal delimiter. Empty fields are kept, trailing
	 * ones too, so fields can be read by position; null text gives an empty array.
	 */
	public static String[] split(String text, String delimiter)
	{
		if (text == null)
		{
			return new String[0];
		}
		List<String> fields = new ArrayList<String>();
		int start = 0;
		int end;
		while ((end = text.indexOf(delimiter, start)) != -1)
		{
			fields.add(text.substring(start, end));
			start = end + delimiter.length();
		}
		fields.add(text.substring(start));
		return fields.toArray(new String[fields.size()]);
	}
}
