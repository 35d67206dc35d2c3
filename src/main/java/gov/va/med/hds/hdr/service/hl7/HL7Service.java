/*
 * Declares what an HL7 service supplies: message control ids tied to a data domain, the decoding
 * of the domain back out of such an id, and the settings used to send application
 * acknowledgements. It also holds shared constants for MLLP framing and for the acknowledgement
 * modes.
 */
package gov.va.med.hds.hdr.service.hl7;

import gov.va.med.hds.hdr.busobj.hl7.ApplicationAcknowledgmentResponse;
import gov.va.med.hds.hdr.service.Service;
import gov.va.med.hds.hdr.service.ServiceException;
import gov.va.med.hds.hdr.transformer.jms.QueueLocator;
import gov.va.med.hds.hdr.transformer.jms.QueueLocatorException;

import java.lang.reflect.Method;

/**
 * All HL7 implementations of the service module will implement this interface.
 * This interface specifies data access for HL7 Services.
 */
public interface HL7Service extends Service {
	/**
	 * MLLP framing: a vertical tab opens a block, a file separator plus a carriage return closes
	 * it, and a carriage return ends each segment.
	 */
	public static final String MLLP_BOB = new String(new char[] { 0x0B } );
	public static final String MLLP_EOB = new String(new char[] { 0x1C, 0x0D });
	public static final String LINE_SEP = new String(new char[] { 0x0D });
	
	/**
	 * Each mode code is one more than the index of its name in APPLICATION_ACK_MODES, so permsg is
	 * 1 and never is 3.
	 */
	public static final int APPLICATION_ACK_PERMSG = 1;
	public static final int APPLICATION_ACK_ALWAYS = 2;
	public static final int APPLICATION_ACK_NEVER = 3;
	public static final String[] APPLICATION_ACK_MODES = new String[] { "permsg", "always", "never" };
	
	public abstract String generateMessageControlId(String dataDomain) throws ServiceException;
	
	public abstract String getDataDomainId(String messageControlId) throws ServiceException;
	
	public abstract int getApplicationAcknowledgeMode();
	public abstract ApplicationAcknowledgmentResponse getApplicationAcknowledgeResponseObject();
	public abstract Method getApplicationAcknowledgeMethod();
	public abstract String getApplicationAcknowledgeURL();
	public abstract String getApplicationAcknowledgeDomain();
	public abstract String getApplicationAcknowledgeSendingFacility();
	public abstract QueueLocator getApplicationAcknowledgeJMSQueueLocator() throws QueueLocatorException;
	public abstract String getProperty(String propertyName);
	
}
