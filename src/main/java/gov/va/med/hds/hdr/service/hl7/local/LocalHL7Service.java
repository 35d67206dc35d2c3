/*
 * Configures an HL7 service from a Properties object. The constructor decides whether application
 * acknowledgements are on, and loads the acknowledgement class and an optional UID generator class
 * by name. Message control ids are made and decoded by that generator, which by default prefixes
 * the data domain. The acknowledgement method, mode and queue locator are resolved lazily on first
 * request, with double-checked locking on this instance.
 */
package gov.va.med.hds.hdr.service.hl7.local;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.busobj.hl7.ApplicationAcknowledgmentResponse;
import gov.va.med.hds.hdr.service.ServiceException;
import gov.va.med.hds.hdr.service.hl7.DataDomainIdPrependerUIDGenerator;
import gov.va.med.hds.hdr.service.hl7.HL7Service;
import gov.va.med.hds.hdr.service.hl7.UIDGenerator;
import gov.va.med.hds.hdr.transformer.jms.QueueLocator;
import gov.va.med.hds.hdr.transformer.jms.QueueLocatorException;
import gov.va.med.hds.hdr.transformer.jms.QueueLocatorFactory;

import java.lang.reflect.Method;
import java.util.Properties;

public class LocalHL7Service implements HL7Service {

	public static final String PROP_UIDGENERATOR_CLASS = "uidGeneratorClass";
	public static final String PROP_APPLICATION_ACK_MODE = "applicationAck_Mode";
	public static final String PROP_APPLICATION_ACK_CLASS = "applicationAck_Class";
	public static final String PROP_APPLICATION_ACK_METHOD = "applicationAck_Method";
	public static final String PROP_APPLICATION_ACK_URL = "applicationAck_URL";
	public static final String PROP_APPLICATION_ACK_DOMAIN = "applicationAck_Domain";
	public static final String PROP_APPLICATION_ACK_SENDING_FACILITY = "applicationAck_SendingFacility";
	public static final String PROP_APPLICATION_ACK_QUEUE_LOCATOR = "applicationAck_QueueLocator";
	
	private final Properties props;
	/**
	 * True unless the mode property is missing or equals never; when false, the method, response
	 * and queue locator getters return null.
	 */
	private final boolean ackMode;
	
	private Class appAckClass = null;
	private UIDGenerator uidGenerator = new DataDomainIdPrependerUIDGenerator();
	private volatile Method appAckMethod;
	/**
	 * Zero means not yet resolved; otherwise it holds one of the APPLICATION_ACK_ codes.
	 */
	int appAckMode = 0;
	private volatile QueueLocator appAckQueueLocator;
	
	public LocalHL7Service(Properties props) {
		this.props = props;
		String mode = this.getProperty(PROP_APPLICATION_ACK_MODE);
		this.ackMode = ( null != mode && !mode.equals(APPLICATION_ACK_MODES[2]) );
		if(ackMode) {
			//Application Acknowledgement Class
			String propValue = getProperty(PROP_APPLICATION_ACK_CLASS);
			try {
				// If the class fails to load, appAckClass stays null, so the later method lookup
				// yields null and response creation returns null.
				appAckClass = Class.forName(propValue);
			} catch (Exception e) {
				IMSException.getIMSException("Error creating appAckClass '"+propValue+"'.");
			} 
		}
		
		
		String uidGeneratorClassName = props.getProperty(PROP_UIDGENERATOR_CLASS);
		
		// A missing or empty class name keeps the default generator, as does a class that cannot
		// be loaded, instantiated or cast.
		if(uidGeneratorClassName != null && uidGeneratorClassName.length() > 0 ) {
			try {
				Class uidGeneratorClass = Class.forName(uidGeneratorClassName);
				uidGenerator = (UIDGenerator)uidGeneratorClass.newInstance();
			} catch (Exception e) {
				IMSException.getIMSException("Error creating UID Generator class named '"+uidGeneratorClassName+"'.");
			} 
		}
	}

	
	@Override
	public String generateMessageControlId(String dataDomain) throws ServiceException {
		// With the default generator, domain 42 gives 42, a colon, then a java.rmi UID string;
		// getDataDomainId splits on colons and returns the first piece, 42 again.
		return uidGenerator.generate(dataDomain);
	}

	@Override
	public String getDataDomainId(String uid) throws ServiceException {
		return (uidGenerator.decode(uid)).toString();
	}
	
	public Method getApplicationAcknowledgeMethod() {
		
		// The acknowledgement method must be public and take a single String; if it cannot be
		// found, the field stays null and the lookup is retried on the next call.
		if(null == this.appAckMethod && this.ackMode) {
			synchronized(this) {
				if(null == this.appAckMethod) {
					String propValue = getProperty(PROP_APPLICATION_ACK_METHOD);
					try {
						this.appAckMethod = appAckClass.getMethod(propValue, new Class[]{String.class});
					} catch (Exception e) {
						// method stays null when it cannot be resolved
					} 
				}
			}
		}
		
		return this.appAckMethod;
	}
	
	public int getApplicationAcknowledgeMode() {
		
		// A mode value that matches none of the names leaves the field at zero, so the property is
		// scanned again on every call and zero is returned.
		if(0 == this.appAckMode) {
			synchronized(this) {
				if(0 == this.appAckMode) {
					String mode = this.getProperty(PROP_APPLICATION_ACK_MODE);
					for(int i =0; i< APPLICATION_ACK_MODES.length; i++) {
						if(APPLICATION_ACK_MODES[i].equals(mode)) {
							this.appAckMode = i + 1;
							break;
						}
					}
				}
			}
		}
		return this.appAckMode;
	}

	
	public ApplicationAcknowledgmentResponse getApplicationAcknowledgeResponseObject() {
		ApplicationAcknowledgmentResponse appAckResp = null;
		// A new instance is made on every call, so the class needs an accessible no-argument
		// constructor.
		if(this.ackMode) {
			synchronized(this) {
				try {
					appAckResp =
					  (ApplicationAcknowledgmentResponse)appAckClass.newInstance();
				} catch (Exception e) {
					System.out.println("No application acknowledgements will be tendered from this " +
							"server due to exception when instantiating appAckClass: " + e);
				} 
			}
		}
		return appAckResp;
	}

	
	public QueueLocator getApplicationAcknowledgeJMSQueueLocator() throws QueueLocatorException {
		
		if(null == this.appAckQueueLocator && this.ackMode) {
			synchronized(this) {
				if(null == this.appAckQueueLocator) {
					// The value under this key must be a PropertyElement array rather than a
					// string, and only its first element configures the locator; a missing entry
					// leaves null, and the lookup is retried on the next call.
					PropertyElement[] queueLocatorPE = 
						(PropertyElement[]) props.get(PROP_APPLICATION_ACK_QUEUE_LOCATOR);
					if(null != queueLocatorPE) {
						this.appAckQueueLocator =
						  QueueLocatorFactory.createInstance(queueLocatorPE[0]);
					}
				}
			}
		}
		
		return this.appAckQueueLocator ;
	}

	
	public String getApplicationAcknowledgeURL() {
		return props.getProperty(PROP_APPLICATION_ACK_URL);
	}


	public String getApplicationAcknowledgeDomain() {
		return props.getProperty(PROP_APPLICATION_ACK_DOMAIN);
	}


	public String getApplicationAcknowledgeSendingFacility() {
		return props.getProperty(PROP_APPLICATION_ACK_SENDING_FACILITY);
	}


	public String getProperty(String propertyName) {
		return props.getProperty(propertyName);
	}
}
