package gov.va.med.hds.hdr.transformer.hl7.model;

/**
 * Interface for retrieving the contents of HL7 MSH Segments.
 *
 */
public interface MshSegment {

	/**
	 * Return the values of the field separator
	 */
	public char getFieldSeparator();

	/**
	 * Return an array containing [0] the first character and [1] the second
	 * character of the encoding characters
	 */
	public char[] getEncodingCharacters();

	/**
	 * Return the value of message application type.
	 */
	public String getMessageAppType();

	/**
	 * Return the value of the sending application, component 1, subComponent 1
	 */
	public String getSendingApplication();

	/**
	 * Return the value of sending application, component 1,(namespace identifier)
	 * 
	 * @return namespace Id (String)
	 */
	public String getSendingApplicationNamespaceId();

	/**
	 * Return the value of sending application,component 2,(universal identifier)
	 * 
	 * @return universal Id (String)
	 */
	public String getSendingApplicationUniversalId();

	/**
	 * Return the value of sending application, component 3,(universal identifier type)
	 * 
	 * @return universal Id Type(String)
	 */
	public String getSendingApplicationUniversalIdType();

	/**
	 * Return the value of the sending facility, component 1, subComponent 1
	 */
	public String getSendingFacility();

	/**
	 * Return the value of the sending facility, component 1, subComponent 1
	 */
	public String getSendingFacilityNamespaceId();

	/**
	 * Return the value of the sending facility, component 2, subComponent 1
	 */
	public String getSendingFacilityUniversalId();

	/**
	 * Return the value of the sending facility, component 3, subComponent 1
	 */
	public String getSendingFacilityUniversalIdType();

	/**
	 * Return the value of the receiving application, component 1, subComponent
	 * 1
	 */
	public String getReceivingApplication();

	/**
	 * Return the value of the receiving application, component 1, subComponent
	 * 1
	 */
	public String getReceivingApplicationNamespaceId();

	/**
	 * Return the value of the receiving facility, component 1, subComponent 1
	 */
	public String getReceivingFacility();

	/**
	 * Return the value of the receiving facility, component 1, subComponent 1
	 */
	public String getReceivingFacilityNamespaceId();

	/**
	 * Return the value of the receiving facility, component 2, subComponent 1
	 */
	public String getReceivingFacilityUniversalId();

	/**
	 * Return the value of the receiving facility, component 3, subComponent 1
	 */
	public String getReceivingFacilityUniversalIdType();

	/**
	 * Return the value of date/time of message
	 * 
	 * @return Date/time of message (String)
	 */
	public String getDateTimeOfMessage();

	/**
	 * Return the value of the message type, component 1, subComponent 1
	 * @return message type (String)
	 */
	public String getMessageType();

	/**
	 * Return the value of the message trigger event
	 * 
	 * @return trigger event (String)
	 */
	public String getMessageTypeTriggerEvent();

	/**
	 * Return the value of the message control identification
	 * 
	 * @return message id (String) 
	 */
	public String getMessageControlId();

	/**
	 * Return the value of the processing id
	 */
	public String getProcessingId();

	/**
	 * Return the value of the version id
	 */
	public String getVersionId();

	/**
	 * Return the value of the accept acknowledgement type
	 */
	public String getAcceptAcknowledgmentType();

	/**
	 * Return the value of the application acknowledgement type
	 */
	public String getApplicationAcknowledgmentType();

	/**
	 * Return the value of the country code
	 */
	public String getCountryCode();

	/**
	 * Return the value of the principal language id
	 */
	public String getPrincipalLanguageId();

}
