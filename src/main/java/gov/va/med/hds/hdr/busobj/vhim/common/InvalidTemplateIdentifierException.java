package gov.va.med.hds.hdr.busobj.vhim.common;

/**
 * Signals an invalid template identifier.
 */
public class InvalidTemplateIdentifierException extends Exception
{
	/**
	 * Constructor.
	 * 
	 * @param templateId The template ID that originated this exception.
	 */
	public InvalidTemplateIdentifierException(String templateId) {
		// A null identifier appears in the message as the text null.
		super("The template identifier '" + templateId + "' is not valid."); 
	}	

}
