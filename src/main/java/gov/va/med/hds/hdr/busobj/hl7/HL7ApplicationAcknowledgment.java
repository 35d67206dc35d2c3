/*
 * Builds an HL7 application acknowledgment, an MSH segment followed by an MSA segment, for a
 * received message and delivers it. sendApplicationAck(original, success, domain, error) first
 * decides whether to send, using the service's acknowledge mode and the original MSH's
 * application-ack type. It then parses the original into msgInfo and mshSeg, sets the code and
 * builds the text. It passes that text to sendApplicationAck(String), which reflectively calls a
 * service-chosen method on this object, such as asynchronousResponse (JMS queue) or
 * synchronousResponse (MLLP socket that may await a commit accept). setOriginatingMessage must run
 * before any build method, because the builders read msgInfo and mshSeg.
 */
package gov.va.med.hds.hdr.busobj.hl7;

import gov.ixlavia.common.logger.ErrorCode;
import gov.ixlavia.common.util.BeanHelper;
import gov.ixlavia.common.util.DateTimeUtility;
import gov.ixlavia.transformer.hl7adapters.hl7messagebuilder.HL7SegmentParser;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.common.net.MllpNetworkClient;
import gov.va.med.hds.hdr.common.util.StringHelper;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.hl7.HL7MessageInfoImpl;
import gov.va.med.hds.hdr.service.ServiceException;
import gov.va.med.hds.hdr.service.ServiceLocator;
import gov.va.med.hds.hdr.service.dao.oracle.OracleHL7AuditDAO;
import gov.va.med.hds.hdr.service.hl7.HL7Service;
import gov.va.med.hds.hdr.transformer.hl7.model.MshSegment;
import gov.va.med.hds.hdr.transformer.hl7.model.MshSegmentFactory;
import gov.va.med.hds.hdr.transformer.jms.QueueLocator;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;

import javax.jms.Message;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

/**
 * The HL7ApplicationAcknowledgment implements an HL7 Application Acknowledgment
 * interface.
 * 
 */
public class HL7ApplicationAcknowledgment implements
		ApplicationAcknowledgmentResponse
{
	/**
	 * Code written into MSA-1. It can only be set through setAcknowledgeCode, so it is AA, AE or
	 * AR, or null if never set.
	 */
	private String acknowledgementCode;
	// the implementation has to keep the original message.
	private HL7MessageInfo msgInfo;

	/**
	 * Configured value copied into MSH-15, the accept-ack type, of every acknowledgment built
	 * here.
	 */
	private static final String PROP_ACCEPT_ACK = 
			"applicationAck_AcceptAck";
	/**
	 * When true, synchronousResponse reads a reply from the socket even when no commit accept is
	 * expected.
	 */
	private static final String PROP_READ_ON_NE = 
			"applicationAck_readOnNE";
	/**
	 * Seconds to wait for a reply on the socket; the constructor falls back to 10.
	 */
	private static final String PROP_CA_TIMEOUT =
			"applicationAck_CAtimeoutSeconds";
	/**
	 * Per-thread pair of [QueueSession, QueueSender] built on first use by asynchronousResponse.
	 * Because it is static, later instances on the same thread reuse the session even though it
	 * was created on an earlier instance's connection.
	 */
	private static final ThreadLocal<Object[]> senderObjects = new ThreadLocal();
	private final boolean readOnNE;
	private final int commitAckResponseTimeout;
	private final static HL7Service hl7Service = ServiceLocator.getInstance()
			.getHL7Service();
	private static final MllpNetworkClient mllpNetworkClient = MllpNetworkClient
			.getInstance();

	/**
	 * Resolved once per instance, at construction time; asynchronousResponse creates sessions on
	 * this connection.
	 */
	private final QueueLocator qLocator = hl7Service
			.getApplicationAcknowledgeJMSQueueLocator();
	private final QueueConnection qConnection = qLocator.getConnection();

	/**
	 * Set by setOriginatingMessage; the getters below return "" while it is null.
	 */
	protected MshSegment mshSeg; //Original MshSegment that was requesting application acks.
	/**
	 * Lazily filled and then reused by getSocketAddress.
	 */
	protected InetSocketAddress socketAddress;
	private static final String MSA = "MSA";
	private static final String ACCEPT_ACK_POSITIVE = "CA";
	
	public HL7ApplicationAcknowledgment() throws Exception {
		int timeout;
		try {
			// Integer.valueOf throws NumberFormatException on null or non-numeric text, so a
			// missing or bad property gives a 10 second timeout.
			timeout = Integer.valueOf(hl7Service
					.getProperty(PROP_CA_TIMEOUT));
		} catch (final NumberFormatException nfe) {
			timeout = 10;
		}
		commitAckResponseTimeout = timeout;

		boolean read;
		try {
			// Boolean.valueOf yields false for null or any text other than "true" (ignoring case),
			// so the catch only matters if getProperty itself throws.
			read = Boolean.valueOf(hl7Service
					.getProperty(PROP_READ_ON_NE));
		} catch (final Exception ex) {
			read = false;
		}
		readOnNE = read;
	}

	/* ******************************************************************* */
	// some static common functions.
	public final static boolean requestsApplicationAcknowledgment(
			final String originalMsg, final String ackCode) {
		final HL7MessageInfo mi = new HL7MessageInfoImpl(originalMsg);
		// Only the first segment is parsed, as MSH, to read its application acknowledgment type.
		final String ackType = MshSegmentFactory.createSegment(
				HL7SegmentParser.parseLine(StringHelper.split(originalMsg, HL7MessageInfo.LINE_DELIMETER)[0],
						mi), mi).getApplicationAcknowledgmentType();

		// Outcome by type: AL gives true, NE gives false, SU gives true only when ackCode is AA,
		// ER gives true only when ackCode is not AA, and any other value, including null, gives
		// false. Example: type ER with code AE gives true.
		boolean requestsAck = REQUEST_ACK_ALWAYS.equals(ackType);

		if (!requestsAck) {
			requestsAck = !REQUEST_ACK_NEVER.equals(ackType);

			if (requestsAck) {
				requestsAck = APPLICATION_ACK.equals(ackCode)
						&& REQUEST_ACK_ON_SUCCEED.equals(ackType);

				if (!requestsAck) {
					requestsAck = REQUEST_ACK_ON_ERROR.equals(ackType)
							&& !APPLICATION_ACK.equals(ackCode);

				}
			}
		}
		return requestsAck;
	}

	public String getApplicationAck(final String domain, final String errorMsg)
			throws ApplicationAcknowledgmentException {
		try {
			// getMshSegment runs first, so a missing original message is reported before
			// getMsaSegment reads msgInfo. Any other exception is wrapped, and an
			// ApplicationAcknowledgmentException is rethrown unchanged.
			return new StringBuffer(getMshSegment(domain)).append(
					HL7MessageInfo.LINE_DELIMETER).append(getMsaSegment(errorMsg))
					.toString();
		} catch (final Exception e) {
			if (e instanceof ApplicationAcknowledgmentException)
				throw (ApplicationAcknowledgmentException) e;
			throw new ApplicationAcknowledgmentException(e);
		}
	}

	public String getAcceptAckType() {
		return null != mshSeg ? mshSeg.getAcceptAcknowledgmentType() : "";
	}

	public String getApplicationAckType() {
		return null != mshSeg ? mshSeg.getApplicationAcknowledgmentType() : "";
	}

	public void setAcknowledgeCode(final String code)
			throws ApplicationAcknowledgmentException {
		// Also rejects null, because equals on a constant is false for null.
		if (!APPLICATION_ACK.equals(code) && !APPLICATION_ERROR.equals(code)
				&& !APPLICATION_REJECT.equals(code))
			throw new ApplicationAcknowledgmentException(
					"Invalid Application Acknowledgment code");
		acknowledgementCode = code;
	}

	public void setOriginatingMessage(final String originalMsg) {
		msgInfo = new HL7MessageInfoImpl(originalMsg);
		// String.split treats LINE_DELIMETER as a regular expression. Only the first segment
		// becomes mshSeg.
		mshSeg = MshSegmentFactory.createSegment(HL7SegmentParser.parseLine(
				originalMsg.split(HL7MessageInfo.LINE_DELIMETER)[0], msgInfo), msgInfo);
	}

	public void sendApplicationAck(final String appAck)
			throws Exception {
		try {
			// The returned method is invoked on this instance with one String argument, so it must
			// be a public one-String method of this class, such as asynchronousResponse or
			// synchronousResponse. Reflection and target failures are wrapped as HL7M_011.
			final Method method = hl7Service.getApplicationAcknowledgeMethod();
			method.invoke(this, new Object[] { appAck });
		} catch (final Exception e) {
			throw IMSException
					.getIMSException(e,
							"Application ACK exception",
							"HL7ApplicationAcknowledgment:sendApplicationAck(String)",
							ErrorCode.HL7M_011, new String[] { appAck });
		}
	}

	public void sendApplicationAck(final String originalMsg,
			final boolean success, final String domain, final String errorMessage)
			throws Exception {
		boolean sendAck;
		// A success sends AA and a failure sends AE; AR is never produced on this path.
		final String ackCode = success ? APPLICATION_ACK : APPLICATION_ERROR;
		// Per-message mode defers to the original MSH, never mode suppresses sending, and any
		// other mode always sends.
		switch (hl7Service.getApplicationAcknowledgeMode()) {
		case HL7Service.APPLICATION_ACK_PERMSG:
			sendAck = requestsApplicationAcknowledgment(originalMsg, ackCode);
			break;
		case HL7Service.APPLICATION_ACK_NEVER:
			sendAck = false;
			break;
		default:
			sendAck = true;
			break;
		}

		if (sendAck) {
			try {
				// Order matters: the original must be parsed before the code and the text are
				// built from it.
				setOriginatingMessage(originalMsg);
				setAcknowledgeCode(ackCode);
				final String appAck = getApplicationAck(domain, errorMessage);
				sendApplicationAck(appAck);
			} catch (final Exception cause) {
				throw IMSException
						.getIMSException(cause,
								"Application ACK exception",
								"HL7ApplicationAcknowledgment:sendApplicationAck(String)",
								ErrorCode.HL7M_011, new String[] { originalMsg });
			}
		}
	}

	public String getOriginatingMessageControlId() {
		return null != mshSeg ? mshSeg.getMessageControlId() : "";
	}

	public String getAcknowledgmentCode() {
		return acknowledgementCode;
	}

	/* ******************************************************************* */
	// supporting private functions.

	private String getMshSegment(final String domain)
			throws ServiceException, ApplicationAcknowledgmentException {
		if (null != msgInfo && null != mshSeg) {
			// The original's sending facility becomes the receiving facility, MSH-6, of the reply.
			// The configured facility is used only when the original's is null.
			final String sendingFacility = (null == mshSeg.getSendingFacility()) ? hl7Service
					.getApplicationAcknowledgeSendingFacility()
					: mshSeg.getSendingFacility();
			// Sender and receiver fields are swapped from the original. MSH-8, MSH-13 and MSH-14
			// are left empty. MSH-9 is ACK and MSH-10 is a new control id for the domain. MSH-16
			// is NE, so the receiver is asked not to acknowledge this acknowledgment.
			final StringBuffer msh = new StringBuffer("MSH")
					.append(msgInfo.getFieldDelimeter())
					.append(mshSeg.getEncodingCharacters())
					.append(msgInfo.getFieldDelimeter())
					.append(mshSeg.getReceivingApplication())
					.append(msgInfo.getFieldDelimeter())
					.append(mshSeg.getReceivingFacility())
					.append(msgInfo.getFieldDelimeter())
					.append(mshSeg.getSendingApplication())
					.append(msgInfo.getFieldDelimeter())
					.append(sendingFacility)
					.append(msgInfo.getFieldDelimeter())
					.append(DateTimeUtility.getCurrentTime())
					.append(msgInfo.getFieldDelimeter())
					.append(msgInfo.getFieldDelimeter())
					.append(MESSAGE_TYPE)
					.append(msgInfo.getFieldDelimeter())
					.append(hl7Service.generateMessageControlId(domain))
					.append(msgInfo.getFieldDelimeter())
					.append(mshSeg.getProcessingId())
					.append(msgInfo.getFieldDelimeter())
					.append(msgInfo.getVersion())
					.append(msgInfo.getFieldDelimeter())
					.append(msgInfo.getFieldDelimeter())
					.append(msgInfo.getFieldDelimeter())
					.append(hl7Service
							.getProperty(PROP_ACCEPT_ACK))
					.append(msgInfo.getFieldDelimeter())
					.append(REQUEST_ACK_NEVER);

			return msh.toString();
		} else {
			throw new ApplicationAcknowledgmentException(
					"No original message is set.");
		}
	}

	private String getMsaSegment(final String errorMessage) {
		// MSA-1 holds the code and MSA-2 holds the original control id. StringBuffer appends the
		// text "null" if no code was set.
		final StringBuffer msa = new StringBuffer(SEG_ID).append(
				msgInfo.getFieldDelimeter()).append(getAcknowledgmentCode()).append(
				msgInfo.getFieldDelimeter()).append(
				getOriginatingMessageControlId());
		// The text goes into MSA-3. For example, a 100-character message keeps its first 80
		// characters, and a null or empty message omits MSA-3 and its delimiter.
		if ((null != errorMessage) && (0 < errorMessage.length())) {
			// the error text is truncated to at most 80 characters
			msa.append(msgInfo.getFieldDelimeter()).append(
					errorMessage.substring(0, Math.min(80, errorMessage.length())));
		}
		return msa.toString();
	}

	/* ******************************************************************* */
	// override the objectClass functions.
	public boolean equals(Object obj) {
		// Check object identity
		boolean equals = (obj == this);
		if (!equals) {
			if (equals = obj instanceof HL7ApplicationAcknowledgment) {
				HL7ApplicationAcknowledgment that = (HL7ApplicationAcknowledgment) obj;
				String ackCode = that.getAcknowledgmentCode();
				String originatingMessageControlId = that
						.getOriginatingMessageControlId();
				// Equality rests only on the ack code and the originating control id. Each is
				// compared null-safely, first by reference and then by equals.
				equals = ((ackCode == this.acknowledgementCode) || (null != ackCode && ackCode
						.equals(this.acknowledgementCode)));
				if (equals) {
					equals = ((originatingMessageControlId == getOriginatingMessageControlId()) || (null != originatingMessageControlId && originatingMessageControlId
							.equals(getOriginatingMessageControlId())));
				}
			}
		}
		return equals;
	}

	public int hashCode() {
		// Hashes the same two values as equals, so equal instances hash alike. A null adds
		// System.identityHashCode(null), which is 0.
		int hashCode = BeanHelper.nameHash(getClass().getName());
		hashCode += (null == acknowledgementCode ? System
				.identityHashCode(null) : acknowledgementCode.hashCode());
		hashCode += (null == getOriginatingMessageControlId() ? System
				.identityHashCode(null)
				: getOriginatingMessageControlId().hashCode());
		return hashCode;
	}

	public String toString() {
		try {
			// Returns the exception message instead of throwing when no original message has been
			// set.
			return getApplicationAck(null, null);
		} catch (final ApplicationAcknowledgmentException ex) {
			return ex.getLocalizedMessage();
		}
	}

	public void asynchronousResponse(final String response) throws Exception {
		QueueSession qSession = null;
		QueueSender qSender = null;
		final Object[] qObjects = senderObjects.get();
		// On a thread's first call this creates the session and sender and caches them. If sender
		// creation fails, the session is closed and nothing is cached, so the next call retries.
		if (null == qObjects) {
			// The session is non-transacted with auto acknowledge, so each send takes effect on
			// its own.
			qSession = qConnection.createQueueSession(false,
					QueueSession.AUTO_ACKNOWLEDGE);
			try {
				qSender = qLocator.getSender(qSession, qLocator.getQueue(qSession));
			} catch (final Exception e) {
				qSession.close();
				throw e;
			}
			senderObjects.set(new Object[] { qSession, qSender });
		} else {
			qSession = (QueueSession) qObjects[0];
			qSender = (QueueSender) qObjects[1];
		}
		final Message responseMsg = qSession.createTextMessage(response);
		qSender.send(responseMsg);
	}

	public void synchronousResponse(final String response) throws Exception {
		final OracleHL7AuditDAO auditor = new OracleHL7AuditDAO();
		// The message set here is the outgoing acknowledgment itself. From now on mshSeg describes
		// it: msgid becomes its new control id and the accept-ack type comes from its MSH-15.
		setOriginatingMessage(response);
		final String msgid = getMsgId(response);
		final String domain = hl7Service.getApplicationAcknowledgeDomain();
		// The acknowledgment is audited before it is sent. Any reply is audited afterwards under
		// the same id.
		auditor.addMessage(domain, msgid, response);
		final InetSocketAddress address = getSocketAddress();
		final boolean acceptAck = expectAcceptAck(response.trim());
		if (acceptAck || readOnNE) {
			// The timeout is converted to milliseconds, for example 10 seconds gives 10000.
			final String reply = mllpNetworkClient.doRequest(response, address
					.getHostName(), address.getPort(),
					((long) commitAckResponseTimeout) * 1000L);

			// An empty reply is an error only when a commit accept was expected. A reply read only
			// because of readOnNE is discarded.
			if (0 < reply.length() && acceptAck) {
				processResponse(reply, msgid);
				auditor.addMessage(domain, getMsgId(response), reply);
			} else if (acceptAck) {
				throw IMSException.getIMSException(new Exception(
						"Expected CA not received."),
						"Expected CA not received",
						"HL7ApplicationAcknowledgment:synchronousResponse",
						ErrorCode.HL7M_013, new String[] { response });
			}
		}
	}

	private boolean expectAcceptAck(final String msg) {
		boolean expected = false;
		try {
			final String ackType = getAcceptAckType();
			// Any non-empty type other than NE expects a commit accept. A failure in the lookup
			// means none is expected.
			expected = (0 < ackType.length()) && !ackType.equals(REQUEST_ACK_NEVER);
		} catch (final Exception cause) {
			;
		}
		return expected;
	}

	private String getMsgId(final String ackMsg) {
		String msgId = null;
		try {
			// Returns null instead of failing if the lookup throws.
			msgId = getOriginatingMessageControlId();
		} catch (final Exception cause) {
			;
		}
		return msgId;
	}

	private void processResponse(final String acceptAck,
			final String msgId) {
		// The reply's second segment is taken as MSA. Its field delimiter is the character just
		// after "MSH", so "MSH|^~\&..." splits on "|".
		final String[] segments = StringHelper.split(acceptAck, HL7Service.LINE_SEP);
		final String[] fields = StringHelper.split(segments[1], acceptAck.substring(3,
				4));
		// Success requires MSA-1 to be CA and MSA-2 to equal msgId; a different id fails as
		// HL7M_015. Anything else, including a non-MSA second segment, fails as HL7M_011.
		if (MSA.equals(fields[0]) && ACCEPT_ACK_POSITIVE.equals(fields[1])) {
			if (!msgId.equals(fields[2])) {
				throw IMSException
						.getIMSException(
								new Exception("Incorrect HL7 Message Id"),
								"Incorrect HL7 Message Id",
								"HL7ApplicationAcknowledgment:processResponse",
								ErrorCode.HL7M_015, new String[] { msgId,
										fields[2] });
			}
		} else {
			throw IMSException.getIMSException(new Exception(
					"Negative Accept ACK"), "Negative Accept ACK",
					"HL7ApplicationAcknowledgment:processResponse",
					ErrorCode.HL7M_011, new String[] { acceptAck });
		}
	}

	protected synchronized InetSocketAddress getSocketAddress() {
		if (null == socketAddress) {
			// Parses the configured "host:port" once per instance; for example "host:5000" gives
			// port 5000. A subclass may override this, and synchronousResponse calls it through
			// the override.
			final String[] url = hl7Service.getApplicationAcknowledgeURL().split(":");

			final String host = url[0];
			final int port = Integer.parseInt(url[1]);

			socketAddress = new InetSocketAddress(host, port);
		}
		return socketAddress;
	}
}
