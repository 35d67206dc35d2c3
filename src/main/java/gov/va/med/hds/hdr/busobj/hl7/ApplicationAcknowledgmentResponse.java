package gov.va.med.hds.hdr.busobj.hl7;

/**
 * The ApplicationAcknowledgmentResponse specifies the behavior for a possible
 * response when an application (HL7RuleCheckService) recieves an HL7 message.
 * The implementation of this interface must include methods to build an Application
 * Acknowledgment and respond back to the sending system. 
 */
public interface ApplicationAcknowledgmentResponse extends Acknowledgment {
	public static final String SEG_ID = "MSA"; // Same as Accept Ack segment
												// ID.
	public static final String MESSAGE_TYPE = "ACK";
	public static final String REQUEST_ACK_ALWAYS = "AL";
	public static final String REQUEST_ACK_NEVER = "NE";
	public static final String REQUEST_ACK_ON_ERROR = "ER";
	public static final String REQUEST_ACK_ON_SUCCEED = "SU";
	public static final String APPLICATION_ACK = "AA";
	public static final String APPLICATION_REJECT = "AR";
	public static final String APPLICATION_ERROR = "AE";

	public String getApplicationAckType();

	/**
	 * Returns a complete application acknowledgment: MSH and MSA segments.
	 * 
	 * @param domain
	 *            The name of the domain for which we are generating this ack.
	 * @param errorCode
	 *            The error code to be returned. Must not be null when
	 *            acknowledgment code is HL7 errors.
	 * @return String containing HL7 Application Acknowledgment.
	 * @throws ApplicationAcknowledgmentException
	 */
	public String getApplicationAck(String domain, String errorCode)
			throws ApplicationAcknowledgmentException;

	// Set application acknowledge. The code need to be one of the three codes.
	public void setAcknowledgeCode(String code)
			throws ApplicationAcknowledgmentException;

	public void setOriginatingMessage(String hl7);

	/**
	 * Sends a complete application acknowledgment: building and sending MSH and
	 * MSA segments. It checks the originalMsg type to determine if an ACK
	 * message is requested.
	 * 
	 * @param originalMsg
	 *            The original message received by our server
	 * @param success
	 *            The processing of the original message succeed. true or false
	 * @param domain
	 *            The name of the domain for which we are generating this ack.
	 * @param errorMsg
	 *            The error message to be returned.
	 */
	public void sendApplicationAck(String originalMsg, boolean success,
			String domain, String errorMsg) throws Exception;

	/**
	 * Sends a complete application acknowledgment: building and sending MSH and
	 * MSA segments.
	 * 
	 * @param response
	 * 
	 */
	public void sendApplicationAck(String response) throws Exception;
}
