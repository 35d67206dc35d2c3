/*
 * Checked exception for HL7 messages in an invalid format, offering the message, cause, and
 * message-with-cause constructors of Exception.
 */
package gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor;

@SuppressWarnings("serial")
public class InvalidHL7MessageFormat extends Exception {
    public InvalidHL7MessageFormat(String message)
    {
        super(message);
    }

    public InvalidHL7MessageFormat(Throwable cause)
    {
        super(cause);
    }

    public InvalidHL7MessageFormat(String message, Throwable cause)
    {
        super(message, cause);
    }
}
