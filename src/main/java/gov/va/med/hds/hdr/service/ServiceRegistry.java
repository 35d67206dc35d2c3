package gov.va.med.hds.hdr.service;

/**
 * This is the registry interface to locate service singletons. The primary interface is the
 * find method, which, given the requested object in a String, returns an Object of
 * that object, if available. Since some implementations may not be mapped-based, binding
 * is done upon the user.
 * 
 * The following is a list of supported objects. New objects should be added as they are
 * supported.
 * 
 * masterPatientIndexService - provides access to an item which implements MasterPatientIndex
 * queryAccessService - provides access to a query access helper implementing ClinicalQueryAccess
 * dataAccess - provides access to a DataAccess
 * rulesEngine - provides access to a rule engine
 * hl7Service - provides access to the hl7 service in order to get message control ids
 * 
 */

public interface ServiceRegistry {

	/**
	 * Lookup keys passed to find(); an implementation decides which of them it can resolve.
	 */
	public static final String KEY_MPI_SERVICE = "masterPatientIndexService";
	public static final String KEY_QUERYACCESS_SERVICE = "queryAccessService";
	public static final String KEY_DAO_SERVICE = "dataAccess";
	public static final String KEY_RULES_ENGINE = "rulesEngine";
	public static final String KEY_HL7_SERVICE = "hl7Service";
	public static final String KEY_IMS_SESSION = "imsSession";
	/**
	 * ServiceLocator shown here has no accessor for this key; callers use find() directly.
	 */
	public static final String KEY_SERIALIZER_SERVICE = "serializerService";
	public static final String KEY_JMS_TEMPLATE = "jmsTemplate";
	/**
	 * Locates an Object given by name or key. The implementation decides what can be returned.
	 * @throws ServiceUnavailableException
	 */
	Object find(String key) throws ServiceUnavailableException;
	
}
