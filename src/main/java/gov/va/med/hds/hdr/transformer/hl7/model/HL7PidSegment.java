package gov.va.med.hds.hdr.transformer.hl7.model;

import gov.ixlavia.transformer.commonadapters.message.Field;
import gov.ixlavia.transformer.commonadapters.message.FieldParser;
import gov.ixlavia.transformer.hl7adapters.hl7message.HL7Segment;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;

/**
 * Base PID segment. Unlike MSH, PID-1 is stored at index 0.
 */
public abstract class HL7PidSegment extends HL7Segment implements PidSegment{

	/**
	 * The 1-based index of the patient name.
	 */
	private static final int IDX_PATIENT_NAME = 5;

	/**
	 * The 1-based index of the date of birth.
	 */
	private static final int IDX_DOB = 7;

	/**
	 * The 1-based index of the last name in the patient name field.
	 */
	private static final int CIDX_LAST_NAME = 1;

	/**
	 * The 1-based index of the first name in the patient name field.
	 */
	private static final int CIDX_FIRST_NAME = 2;

	/**
	 * The 1-based index of the middle name in the patient name field.
	 */
	private static final int CIDX_MIDDLE_NAME = 3;

	/**
	 * The 1-based index of the suffix in the patient name field.
	 */
	private static final int CIDX_SUFFIX = 4;

	/**
	 * The 1-based index of the date in the dob field.
	 */
	private static final int CIDX_DOB = 1;

	/** Segment type. */
	public final static String SEGMENT_TYPE = "PID";

	/** Description. */
	public final static String SEGMENT_DESC = "HL DG PATIENT IDENTIFICATION";

	/**
	 * Public constructor for segment.
	 * @param fields (HL7 message fields)
	 * @param messageInfo
	 */
	public HL7PidSegment(String[] fields, HL7MessageInfo messageInfo) {
		
		super(messageInfo);
		setType(SEGMENT_TYPE);
		setDesc(SEGMENT_DESC);
		// getTypes() runs from this constructor before the subclass fields are set, so overrides
		// must return static data.
		setFieldTypes(getTypes());
		initSegment(SEGMENT_TYPE, fields);
	}


	@Override
	public String toString() {
		StringBuffer stringBuf = new StringBuffer(100);
		String delimiter = messageInfo.getFieldDelimeter();

		stringBuf.append(segmentType); // append segment type.

		// Starts at 0 because index 0 holds PID-1. Every field, including an absent one, is
		// preceded by a delimiter, as in "PID|1|...".
		for (int i = 0; i < segmentFields.length; i++) { // append field values.
			stringBuf.append(delimiter);
			Field field = segmentFields[i];
			if (field != null) {
				stringBuf.append(field.toString());
			}
		}

		return stringBuf.toString();
	}

	/**
	 * Initializes the segment.
	 * @param fields the fields representing the segment.
	 */
	@Override
	protected void initSegment(String segmentName, String[] fields) {

		FieldParser parser = new FieldParser();
		Field [] pidFields = new Field[fieldTypes.length];

		// Create the fields; field i of the segment is stored at index i - 1.
		for (int i = 1; i < fields.length && i <= pidFields.length; i++) {
			if (!"NIL".equals(fields[i])) {
				// The parser receives the whole message info here, while MSH passes only the
				// component separator.
				pidFields[i - 1] = parser.getField(fieldTypes[i - 1], fields[i], messageInfo);
			}
		}

		// Set the message fields.
		setFields(pidFields);
	}

	/**
	 * Gets the array of PID field types.
	 * @return the array of PID field types.
	 */
	@Override
	public abstract String[] getTypes();

	/**
	 * Gets the first name.
	 * @return the first name.
	 */
	public String getFirstName() {
		String first = null;
		// Each name getter returns null when PID-5 is absent.
		Field patientName = getField(IDX_PATIENT_NAME);

		if (patientName != null) {
			first = patientName.getComponent(CIDX_FIRST_NAME);
		}
		return first;
	}

	/**
	 * Gets the middle name.
	 * @return the middle name.
	 */
	public String getMiddleName() {
		String middle = null;
		Field patientName = getField(IDX_PATIENT_NAME);

		if (patientName != null) {
			middle = patientName.getComponent(CIDX_MIDDLE_NAME);
		}
		return middle;
	}

	/**
	 * Gets the last name.
	 * @return the last name.
	 */
	public String getLastName() {
		String last = null;
		Field patientName = getField(IDX_PATIENT_NAME);

		if (patientName != null) {
			last = patientName.getComponent(CIDX_LAST_NAME);
		}
		return last;
	}
	
	/**
	 * Gets the suffix.
	 * @return the suffix.
	 */
	public String getSuffix() {
		String suffix = null;
		Field patientName = getField(IDX_PATIENT_NAME);

		if (patientName != null) {
			suffix = patientName.getComponent(CIDX_SUFFIX);
		}
		return suffix;
	}
	/**
	 * @return date of birth in HL7 format: YYYYMMDD[HHMM[SS[.S[S[S[S]]]]]][+/-ZZZZ]
	 */
	public String getDateOfBirth() {
		String birthDate = null;
		Field f = getField(IDX_DOB);

		if (f != null) {
			// Component 1 of PID-7 is the timestamp itself.
			birthDate = f.getComponent(CIDX_DOB);
		}
		return birthDate;
	}
} // end class HL7PidSegment
