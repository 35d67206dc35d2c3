/*
 * Turns one raw field string into a ComplexField. The text is split on the message's component
 * separator, and each piece becomes a FieldComponent, except null or NIL pieces, which stay null.
 * The class named after the type is then created by reflection, given the components and the
 * separator. Any failure there is handed to IMSException, and null is returned.
 */
package gov.ixlavia.transformer.commonadapters.message;

import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;

import java.util.Vector;

public class ComplexFieldBuilder extends FieldBuilder
{

	/**
	 * createField
	 * 
	 * @return a ComplexField object with the values specified by fieldText.
	 */
	public Field createField(String type, String fieldStr, HL7MessageInfo messageInfo)
	{
		String fields[] = parseFields(fieldStr, messageInfo.getComponentSeparator());
		FieldComponent comp[] = new FieldComponent[fields.length];
		String packageName = PackageInfo.PACKAGE_PATH;
		ComplexField field = null;
		for (int i = 0; i < fields.length; i++)
		{
			String fieldValue = fields[i];
			if (fieldValue != null && !fieldValue.equals("NIL"))
			{
				comp[i] = new FieldComponent(fieldValue);
			}
			else
			{
				comp[i] = null;
			}
		}
		// The field class is looked up by its type name, e.g. "CE" -> CEField
		String className = packageName +"."+type+"Field";
		try
		{
			// The no-arg constructor runs first, and setComponents then swaps its default array
			// for a copy of comp, so the parsed piece count sets the length.
			field = (ComplexField)Class.forName(className).newInstance();
			field.setComponents(comp);
			field.setDelimiter(messageInfo.getComponentSeparator());
		}
		catch (Exception e)
		{
			IMSException.getIMSException(e);
		}
		return field;
	}

	/**
	 * parseFields
	 * 
	 * @return string array; empty components are returned as null.
	 */
	public String[] parseFields(String fieldStr, String delim)
	{
		Vector parsed = new Vector();
		// A separator at the last index stops the loop, so no trailing empty piece is added: "a^"
		// gives ["a"].
		int bound = fieldStr.length() - 1;
		int index;
		int prev = 0;
		for (index = fieldStr.indexOf(delim);
			 0 <= index && index < bound;
			 index = fieldStr.indexOf(delim, prev))	{

			if (index == prev) {
				parsed.add(null);
			}
			else {
				parsed.add(fieldStr.substring(prev, index));
			}
			// Skipping one character assumes a one-character separator.
			prev = index + 1;
		}
		// Empty input gives one empty string. Otherwise the text after the last separator is
		// added, so "a^^b" gives "a", null, "b".
		if (index < 0 && bound < 0) {
			parsed.add("");
		}
		else if (index == bound) {
			parsed.add(fieldStr.substring(prev, index));
		}
		else {
			parsed.add(fieldStr.substring(prev));
		}
		String[] fields = new String[parsed.size()];
		parsed.copyInto(fields);
		return fields;
	}
}
