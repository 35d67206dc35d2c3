package gov.ixlavia.transformer.commonadapters.messageprocessor;

import gov.ixlavia.common.properties.PropertyElement;
import gov.va.med.hds.hdr.common.thread.Synchronizer;

/**
 * Base for one processor per domain. Subclasses implement process, and auditMessage does nothing
 * unless it is overridden.
 */
public abstract class MessageProcessor {
	
	//Flag to indicate if the adapter audit is being used or not.
	protected boolean isAuditing = false;
	//Holds the configuration from the property file for the domain.
	protected PropertyElement[] properties = null;
	//The synchronizor object.
	protected Synchronizer synchronizer = null;
	//The domain name that the MessageProcessor is being used for.
	protected String domain = null;
	//The Constructor.
	public MessageProcessor (String domain, PropertyElement[] properties, Synchronizer synchronizer) {
		// Auditing stays off unless the four-argument constructor is used.
		this(domain, properties, synchronizer, false);
	}
	//The Constructor.
	public MessageProcessor (String domain, PropertyElement[] properties, Synchronizer synchronizer, boolean isAuditing) {
		this.domain = domain;
		this.isAuditing = isAuditing;
		this.properties = properties;
		this.synchronizer = synchronizer;
	}
	/**
	 * Sends the message to the audit service.
	 * @param rawMessage the major message information.
	 * @param template the tag to identify this type of message. 
	 */
	protected void auditMessage(String rawMessage, String template, Object data) {}
	/**
	 * Performs the actual processing of the message.
	 * @param rawMessage the major message information.
	 * @param template the tag to identify this type of message. 
	 */
	public abstract boolean process(String rawMessage, String template);
	
	/**
	 * Sets the domain for the message processor
	 * @param domain
	 */
	public void setDomain(String domain) {
		// Only the domain is replaced here; properties and synchronizer are left as given.
		this.domain = domain;
	}

}
