package gov.ixlavia.transformer.commonadapters.message;

import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.hl7.HL7MessageInfoImpl;

public class FieldParser
{

	/**
	 * Get the field specified by the string fieldText.
	 */
	public Field getField(String type, String fieldText,
                        HL7MessageInfo messageInfo)
	{
		// The same type picks the builder and is passed on so the complex builder can find the
		// class.
		FieldBuilder builder = FieldBuilder.getInstance(type);
		return builder.createField(type, fieldText, messageInfo);
	}

	/**
	 * Get the field specified by the string fieldText.
	 */
	public Field getField(String type, String fieldText, String componentSeparator)
	{
        // Only the component separator is set; it is the one setting the complex builder reads.
        HL7MessageInfoImpl messageInfo = new HL7MessageInfoImpl();
        messageInfo.setComponentSeparator(componentSeparator);
        FieldBuilder builder = FieldBuilder.getInstance(type);
		return builder.createField(type, fieldText, messageInfo);
	}
}
