package gov.va.med.hds.hdr.transformer.adapter;

import gov.va.med.hds.hdr.hl7.parser.HL7MessageParserEvent;

/**
 * Maps a raw HL7 message to a result object. ResultAdapterFactory picks the implementation from
 * the message's sending application.
 */
public interface ResultAdapter
{
	/**
	 * Separates the base template name from a discriminant. DefaultResultAdapter keeps only the
	 * text before the first one, so "Lab~2" maps as "Lab".
	 */
	String TEMPLATE_DISCRIMINANT_CHARACTER = "~";
	
	/**
	 * @param rawMessage String representing a HL7 message.
	 * @param templateName Name of template object graph will contain.
	 * @return Adapted result object constructed based on the values provided in the input message.
	 */
	Object adapt(String rawMessage, String templateName) throws ResultAdapterException;
	
	/**
	 * @param rawMessage String representation of a HL7 message
	 * @return A string identifying the indictating the messageType.
	 */
	String getMessageType(String rawMessage) throws ResultAdapterException;
	
	/**
	 * This method will be called when a value for segment token is obtained. It will only apply filter if the segment name and
	 * tag index key is found in the token filter collection.
	 * 
	 * This implemntation of this method can be safely ignored.
	 * 
	 * @param segmentName
	 * @param event
	 */
	void executeTokenFilters(String segmentName, HL7MessageParserEvent event);
    

}
