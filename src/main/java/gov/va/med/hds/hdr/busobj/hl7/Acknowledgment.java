package gov.va.med.hds.hdr.busobj.hl7;

/**
 * An interface representing an acknowledgment response to a send HL7 message.
 * This interface provides access to the original message control Id that was
 * sent. It is used to correlate the received acknowledgment message to the
 * original message. The getAcknowledgmentCode returns the acknowledgment code
 * which indicates that the original message was accepted or rejected.
 */
public interface Acknowledgment
{

	public String getOriginatingMessageControlId();

	public String getAcknowledgmentCode();
}
