package gov.va.med.hds.hdr.transformer.hl7.model;

import gov.ixlavia.transformer.commonadapters.message.Field;
import gov.ixlavia.transformer.commonadapters.message.FieldParser;
import gov.ixlavia.transformer.hl7adapters.hl7message.HL7Segment;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;

/**
 * Base MSH segment. Subclasses supply the field types, and index 0 holds the field separator,
 * MSH-1.
 */
public abstract class HL7MshSegment extends HL7Segment implements MshSegment {

	/** Segment type. */
	public final static String SEGMENT_TYPE = "MSH";

	/** Description. */
	public final static String SEGMENT_DESC = "HL MESSAGE HEADER OUT";

	/** The 1-based index position of the field separator. */
	public final static int FIELD_SEPARATOR = 1;

	/** The 1-based index position of the encoding characters. */
	public final static int ENCODING_CHARACTERS = 2;

	/** The 1-based index position of the sending application. */
	public final static int SENDING_APPLICATION = 3;

	/** The 1-based index position of the sending facility. */
	public final static int SENDING_FACILITY = 4;

	/** The 1-based index position of the receiving application. */
	public final static int RECEIVING_APPLICATION = 5;

	/** The 1-based index position of the receiving facility. */
	public final static int RECEIVING_FACILITY = 6;

	/** The 1-based index position of the message date time. */
	public final static int MESSAGE_DATETIME = 7;

	/** The 1-based index position of the message type. */
	public final static int MESSAGE_TYPE = 9;

	/** The 1-based index position of the message control id. */
	public final static int MESSAGE_CONTROL_ID = 10;

	/** The 1-based index position of the processing id. */
	public final static int PROCESSING_ID = 11;

	/** The 1-based index position of the version id. */
	public final static int VERSION_ID = 12;

	/** The 1-based index position of the ACC Acknowledgment Code */
	public final static int ACC_ACKNOWLEDGMENT_TYPE = 15;

	/** The 1-based index position of the Application Acknowledgment Code */
	public final static int APP_ACKNOWLEDGMENT_TYPE = 16;

	/** The 1-based index position of the Country Code */
	public final static int COUNTRY_CODE = 17;

	/** The 1-based index of the message type type. */
	public final static int MESSAGE_TYPE_TYPE = 1;

	/** The 1-based index of the message trigger event type. */
	public final static int TRIGGER_EVENT = 2;
	

	/** Namespace ID component index. */
	protected final static int NAMESPACE_ID = 1;

	/** Universal ID component index. */
	protected final static int UNIVERSAL_ID = 2;

	/** Universal ID type component index. */
	protected final static int UNIVERSAL_ID_TYPE = 3;

	/**
	 * Public constructor for fixed field segment, MSH.
	 * @param fields (HL7 message fields)
	 * @param messageInfo
	 * 
	 */
	public HL7MshSegment(String[] fields, HL7MessageInfo messageInfo) {
		super(messageInfo);
		setType(SEGMENT_TYPE);
		setDesc(SEGMENT_DESC);
		// getTypes() is called from this constructor before the subclass fields are set. Overrides
		// must return static data.
		setFieldTypes(getTypes());
		initSegment(SEGMENT_TYPE, fields);
	}

	@Override
	public String toString() {
		StringBuffer stringBuf = new StringBuffer(100);
		String delimiter = messageInfo.getFieldDelimeter();

		stringBuf.append(segmentType); // append segment type.

		// Index 0 is skipped because MSH-1 is the delimiter itself. For example, with '|' the
		// output starts "MSH|" followed by the encoding characters. Absent fields leave empty
		// slots between delimiters.
		for (int i = 1; i < segmentFields.length; i++) { // append field values.
			stringBuf.append(delimiter);
			
			Field field = segmentFields[i];
			if (field != null) {
				stringBuf.append(field.toString());
			}
		}

		return stringBuf.toString();
	}


	/**
	 * Gets the field types for this field.
	 * @return the field types for this field.
	 */
	@Override
	public abstract String[] getTypes();

	/**
	 * Initializes the segment.
	 * @param fields the fields representing the segment.
	 */
	@Override
	protected void initSegment(String segmentName, String[] fields) {

		FieldParser parser = new FieldParser();
		// Sized by the type table, not by the input. Extra input fields are dropped and missing
		// ones stay null.
		Field [] mshFields = new Field[fieldTypes.length];

		// Create the MSH field (which isn't included in the HL7 segment).
		mshFields[0] = parser.getField(fieldTypes[0], messageInfo.getFieldDelimeter(), messageInfo.getComponentSeparator());

		// Create the fields.
		for (int i = 1; i < fields.length && i < mshFields.length; i++) {
			// "NIL" leaves the slot null, so getters treat the field as absent.
			if (!"NIL".equals(fields[i])) {
				mshFields[i] =parser.getField(fieldTypes[i], fields[i], messageInfo.getComponentSeparator());
			}
		}

		// Set the message fields.
		setFields(mshFields);
	}

	/**
	 * Gets the field separator.
	 * @return the field separator.
	 */
	public char getFieldSeparator() {
		Field f = getField(FIELD_SEPARATOR);
		
		// An absent field yields character 0. An empty value makes index 0 throw
		// ArrayIndexOutOfBoundsException.
		return (f != null) ? f.getValue().toCharArray()[0] : 0;
	}

	/**
	 * Gets the encoding characters.
	 * @return the encoding characters
	 */
	public char[] getEncodingCharacters() {
		Field f = getField(ENCODING_CHARACTERS);

		return (f != null) ? f.getValue().toCharArray() : null;
	}

	/**
	 * Gets the sending facility.
	 * @return the sending facility.
	 */
	public String getSendingFacility() {
		Field f = getField(SENDING_FACILITY);
		// An absent field gives "" here, unlike getMessageControlId and the 2.4 subclass getters,
		// which give null.
		return (null != f) ? f.getValue() : "";
	}

	/**
	 * Gets the receiving application.
	 * @return the receiving application.
	 */
	public String getReceivingApplication() {
		Field f = getField(RECEIVING_APPLICATION);
		return (null != f) ? f.getValue() : "";

	}

	/**
	 * Gets the receiving facility.
	 * @return the receiving facility.
	 */
	public String getReceivingFacility() {

		Field f = getField(RECEIVING_FACILITY);
		return (null != f) ? f.getValue() : "";
	}

	/**
	 * Gets the accept acknowledgment type.
	 * @return the accept acknowledgment type.
	 */
	public String getAcceptAcknowledgmentType() {
		Field f = getField(ACC_ACKNOWLEDGMENT_TYPE);
		return (f != null) ? f.getValue() : "";
	}

	/**
	 * Gets the application acknowledgment type.
	 * @return the application acknowledgment type.
	 */
	public String getApplicationAcknowledgmentType() {
		Field f = getField(APP_ACKNOWLEDGMENT_TYPE);
		return (f != null) ? f.getValue() : "";
	}

	/**
	 * Gets the country code for the message.
	 * @return the country code.
	 */
	public String getCountryCode() {
		Field f = getField(COUNTRY_CODE);
		return (f != null) ? f.getValue() : "";
	}

	/**
	 * Gets the message control id.
	 * @return the message control id.
	 */
	public String getMessageControlId() {
		Field f = getField(MESSAGE_CONTROL_ID);
		return (f != null) ? f.getValue() : null;
	}

	/**
	 * Gets the message type.
	 * @return the message type.
	 */
	public String getMessageType() {
		String messageType = null;
		Field f = getField(MESSAGE_TYPE);

		if (f != null) {
			// Component 1 of MSH-9 is the message type, and component 2 is the trigger event.
			messageType = f.getComponent(MESSAGE_TYPE_TYPE);
		}
		
		return messageType;
		
	}
	
	/**
	 * Gets the message type trigger event.
	 * @return the message type trigger event.
	 */
	public String getMessageTypeTriggerEvent() {
		String triggerEvent = null;
		Field f = getField(MESSAGE_TYPE);

		if (f != null) {
			triggerEvent = f.getComponent(TRIGGER_EVENT);
		}
		
		return triggerEvent;		
	}

}
