/*
 * Checked exception used to report a failure to build or set an HL7 application acknowledgment,
 * optionally wrapping the underlying cause.
 */
package gov.va.med.hds.hdr.busobj.hl7;

public class ApplicationAcknowledgmentException extends Exception
{
	public ApplicationAcknowledgmentException()
	{
	}
	
	public ApplicationAcknowledgmentException(String message)
	{
		super(message);
	}
	
	public ApplicationAcknowledgmentException(Throwable cause)
	{
		super(cause);
	}
	
	public ApplicationAcknowledgmentException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
