package gov.va.med.hds.hdr.transformer.hl7.model;

import gov.ixlavia.transformer.commonadapters.message.Field;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;

/**
 * Version 2.4 MSH segment. Its component getters return the whole value for a simple field and
 * null when the field is absent.
 */
public class HL724MshSegment extends HL7MshSegment {

	/**
	 * The field types.
	 */
	private static final String[] MSHFieldTypes = {"ST", "ST", "HD", "HD", "HD", "HD", "TS", "ST", "CM", "ST", "PT", "VID", "NM", "ST", "ID", "ID", "ID", "ID", "CE", "ID", "ID"};

	/**
	 * The 1-based index identifying the field type of the principal language field.
	 */
	private static final int PRINCIPAL_LANGUAGE = 19;

	/**
	 * The 1-based index identifying the component type of the principal language identifier component.
	 */
	private static final int PRINCIPAL_LANGUAGE_ID = 1;

	/**
	 * Component 1 is read for both the processing ID and the version ID.
	 */
	private static final int ID = 1;

	/**
	 * Component 1 of the message date/time field is the time value itself.
	 */
	private static final int DATE = 1;

	/**
	 * Public constructor for the HL7 24 MSH segment.
	 * @param fields (HL7 message fields)
	 * @param messageInfo
	 */
	public HL724MshSegment(String[] fields, HL7MessageInfo messageInfo) {
		super(fields, messageInfo);
	}

	/**
	 * Gets the field types for version 2.4 MSH field.
	 */
	@Override
	public String[] getTypes() {
		return MSHFieldTypes;
	}

	/**
	 * This function returns the value in the the MSH-3 field as the application type
	 * @return The value in the MSH-3 field as a string
	 */
	public String getMessageAppType()
	{
		// Same value as the sending application namespace ID, so it is null when MSH-3 is absent.
		return this.getSendingApplicationNamespaceId();
	}

	/**
	 * Gets the sending application.
	 * @return the sending application.
	 */
	public String getSendingApplication() {
		// Returns null when absent, while the base class getters for other header fields return
		// "".
		Field f = getField(SENDING_APPLICATION);
		String sendingApplication = null;

		if (f != null) {
			sendingApplication = f.getValue();
		}
		return sendingApplication;
	}

	/**
	 * Gets the sending application namespace ID (component 1).
	 * @return the sending application namespace ID.
	 */
	public String getSendingApplicationNamespaceId() {
		String namespaceId = null;
		Field f = getField(SENDING_APPLICATION);

		if (f != null) {
			// A simple field has no components, so its whole value is returned whichever component
			// is asked for.
			namespaceId = (f.isSimpleField()) ? f.getValue() : f.getComponent(NAMESPACE_ID);
		}
		
		return namespaceId;
	}

	/**
	 * Gets the sending application universal ID (component 2).
	 * @return the sending application universal ID.
	 */
	public String getSendingApplicationUniversalId() {
		String universalId = null;
		Field f = getField(SENDING_APPLICATION);

		if (f != null) {
			// For a simple field, the namespace ID, universal ID and universal ID type getters all
			// return the same string.
			universalId = (f.isSimpleField()) ? f.getValue() : f.getComponent(UNIVERSAL_ID);
		}
		return universalId;
	}

	/**
	 * Gets the sending application universal ID type (component 3).
	 * @return the sending application universal ID type.
	 */
	public String getSendingApplicationUniversalIdType() {
		String universalIdType = null;
		Field f = getField(SENDING_APPLICATION);

		if (f != null) {
			universalIdType = (f.isSimpleField()) ? f.getValue() : f.getComponent(UNIVERSAL_ID_TYPE);
		}
		return universalIdType;
	}

	/**
	 * Gets the sending facility namespace ID (component 1).
	 * @return the sending facility namespace ID.
	 */
	public String getSendingFacilityNamespaceId() {
		String namespaceId = null;
		Field f = getField(SENDING_FACILITY);

		if (f != null) {
			namespaceId = (f.isSimpleField()) ? f.getValue() : f.getComponent(NAMESPACE_ID);
		}
		return namespaceId;
	}

	/**
	 * Gets the sending facility universal ID (component 2).
	 * @return the sending facility universal ID.
	 */
	public String getSendingFacilityUniversalId() {
		String universalId = null;
		Field f = getField(SENDING_FACILITY);

		if (f != null) {
			universalId = (f.isSimpleField()) ? f.getValue() : f.getComponent(UNIVERSAL_ID);
		}
		return universalId;
	}

	/**
	 * Gets the sending facility universal ID type (component 3).
	 * @return the sending facility universal ID type.
	 */
	public String getSendingFacilityUniversalIdType() {
		String universalTypeId = null;
		Field f = getField(SENDING_FACILITY);

		if (f != null) {
			universalTypeId = (f.isSimpleField()) ? f.getValue() : f.getComponent(UNIVERSAL_ID_TYPE);
		}
		return universalTypeId;
	}

	/**
	 * Gets the receiving application namespace ID (component 1).
	 * @return the receiving application namespace ID.
	 */
	public String getReceivingApplicationNamespaceId() {
		String namespaceId = null;
		Field f = getField(RECEIVING_APPLICATION);

		if (f != null) {
			namespaceId = (f.isSimpleField()) ? f.getValue() : f.getComponent(NAMESPACE_ID);
		}
		return namespaceId;
	}

	/**
	 * Gets the receiving facility namespace ID (component 1).
	 * @return the receiving facility namespace ID.
	 */
	public String getReceivingFacilityNamespaceId() {
		String namespaceId = null;
		Field f = getField(RECEIVING_FACILITY);

		if (f != null) {
			namespaceId = (f.isSimpleField()) ? f.getValue() : f.getComponent(NAMESPACE_ID);
		}
		return namespaceId;
	}

	/**
	 * Gets the receiving facility universal ID (component 2).
	 * @return the receiving facility universal ID.
	 */
	public String getReceivingFacilityUniversalId() {
		String universalId = null;
		Field f = getField(RECEIVING_FACILITY);

		if (f != null) {
			universalId = (f.isSimpleField()) ? f.getValue() : f.getComponent(UNIVERSAL_ID);
		}
		return universalId;
	}

	/**
	 * Gets the receiving facility universal ID type (component 3).
	 * @return the receiving facility universal ID type.
	 */
	public String getReceivingFacilityUniversalIdType() {
		String universalTypeId = null;
		Field f = getField(RECEIVING_FACILITY);

		if (f != null) {
			universalTypeId = (f.isSimpleField()) ? f.getValue() : f.getComponent(UNIVERSAL_ID_TYPE);
		}
		return universalTypeId;
	}

	/**
	 * Gets the principal language ID (component 1).
	 */
	public String getPrincipalLanguageId() {
		String principalLanguageId = null;
		Field f = getField(PRINCIPAL_LANGUAGE);

		if (f != null) {
			// A simple field gives its whole value; otherwise only the identifier component is
			// returned.
			principalLanguageId = ((f.isSimpleField()) ? f.getValue() :
				f.getComponent(PRINCIPAL_LANGUAGE_ID));
		}

		return principalLanguageId;
	}

	/**
	 * Gets the processing ID.
	 * @return the processing ID.
	 */
	public String getProcessingId() {
		String processingId = null;
		Field f = getField(PROCESSING_ID);

		if (f != null) {
			processingId = (f.isSimpleField()) ? f.getValue() : f.getComponent(ID);
		}
		return processingId;
	}

	/**
	 * Get the HL7 version ID
	 * @return the HL7 version ID string
	 */
	public String getVersionId() {

		String versionId = null;
		Field f = getField(VERSION_ID);

		if (f != null) {
			versionId = (f.isSimpleField()) ? f.getValue() : f.getComponent(ID);
		}
		return versionId;
	}

	/**
	 * Gets the date time of message.
	 * @return the date time of message.
	 */
	public String getDateTimeOfMessage() {
		String dateTime = null;
		Field f = getField(MESSAGE_DATETIME);

		if (f != null) {
			dateTime = (f.isSimpleField()) ? f.getValue() : f.getComponent(DATE);
		}
		return dateTime;
	}
}
