package gov.va.med.hds.hdr.common.util;

import gov.ixlavia.common.util.DateTimeUtility;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.hl7.HL7MessageInfoImpl;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData;

/**
 * This class implements gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData,
 * and is provided to extract HL7 metadata for use by framework components.
 * 
 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData
 */
public class HL7MessageMetaData implements MessageMetaData {
	/**
	 * A single carriage return, the HL7 segment terminator.
	 */
	private final String SEG_TERM = new String(new byte[] { 0x0d });
	private String[] hl7;
	private String clinical_id;
	private String facilityId, nationalId, localId, pidDomain, messageControlId, messageDateTime;
	private String messageType, sendingApp, version, msh, pid;
	private HL7MessageInfo msgInfo;
	final private String fieldSep, repSep, cmpntSep, subCmpntSep;

	/**
	 * Constructor - The clinical_id is passed in here, because the caller is responsible for knowing how
	 * 		to get it.
	 * 
	 * @param hl7 an HL7 message
	 * @param clinical_id a Clinical Domain.entityId
	 */
	public HL7MessageMetaData(String hl7, String clinical_id) {
		// The limit of 3 keeps at most three parts: the first segment, the second segment, and
		// everything after it unsplit. The first segment is read as MSH and the second as PID.
		this.hl7 = hl7.split(SEG_TERM, 3);
		this.msh = getValue(this.hl7, 0);
		// For a message with only one segment, getValue returns "", so pid is empty and the PID
		// lookups find nothing.
		this.pid = getValue(this.hl7, 1);
		this.msgInfo = new HL7MessageInfoImpl(hl7);
		// String.split takes a regular expression, and HL7 delimiters such as | and ^ are regex
		// metacharacters. So every separator is escaped once here and then used as a split
		// pattern.
		this.fieldSep = RegularExpressionHelper.escape(msgInfo.getFieldDelimeter());
		this.repSep = RegularExpressionHelper.escape(msgInfo.getRepetitionSeparator());
		this.cmpntSep = RegularExpressionHelper.escape(msgInfo.getComponentSeparator());
		this.subCmpntSep = RegularExpressionHelper.escape(msgInfo.getSubcomponentSeparator());
		this.clinical_id = clinical_id;
	}

	/**
	 * The clinical_id is passed in to the constructor here, and is returned by this method.
	 * 
	 * @return - The clinical id passed in to the constructor
	 * 
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getClinicalId()
	 */
	public String getClinicalId() {
		return this.clinical_id;
	}

	/**
	 * Not implemented; always returns null.
	 * 
	 * @return - null
	 * 
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getClinicallyRelevantDate()
	 */
	public String getClinicallyRelevantDate() {
		return null;
	}

	/**
	 * Extract the facility id from MSH.4.1
	 * 
	 * @return - a facility id
	 * 
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getFacilityId()
	 */
	public String getFacilityId() {
		// Each getter caches its result on the first call. Because null means "not computed yet",
		// a lookup that finds nothing is repeated on every call.
		if (null == facilityId) {
			String[] flds = msh.split(fieldSep, 5);
			// MSH.1 is the field separator itself, so in a split MSH index n holds MSH.(n+1).
			// Index 3 is therefore MSH.4.
			facilityId = this.getValue(getValue(flds, 3).split( cmpntSep ), 0);  
		}
		return facilityId;
	}

	/**
	 * Returns the local id found in the PID.3 field, using the value in PID.3.5 to determine which
	 * repetition to return (PI).
	 * 
	 * @return - pid.3 repetition value
	 * 
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getLocalId()
	 */
	public String getLocalId() {
		String[] cmpnts;
		if (null == localId) {
			// In PID, unlike MSH, index n is PID.n, so index 3 is PID.3.
			String[] flds = this.pid.split(fieldSep);
			String[] ids = getValue(flds, 3).split(repSep);
			
			for (int i = 0, arrLen = ids.length; i < arrLen; i++) {
				cmpnts = ids[i].split(cmpntSep);
				// Component index 4 is PID.3.5. The first repetition whose type is PI wins. If
				// none matches, localId stays null and null is returned.
				if (getValue(cmpnts, 4).equals("PI")) {
					localId = getValue(cmpnts, 0);
					break;
				}
			}
		}
		return localId;
	}

	/**
	 * Returns the national id found in the PID.3 field, using the value in PID.3.5 to determine which
     * repetition to return (NI = National Identifier Number).
     * 
	 * @return - pid.3 repetition value
	 * 
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getNationalId()
	 */
	public String getNationalId() {
		String[] cmpnts;
		if (null == nationalId) {
			String[] flds = this.pid.split(fieldSep);
			String[] ids = getValue(flds, 3).split(repSep);
			for (int i = 0, arrLen = ids.length; i < arrLen; i++) {
				cmpnts = ids[i].split(this.cmpntSep);
				// The first NI repetition wins. Null is returned when no repetition has type NI.
				if (getValue(cmpnts, 4).equals("NI")) {
					nationalId = getValue(cmpnts, 0);
					break;
				}
			}
		}
		return nationalId;
	}

	/**
	 * Returns the value from the MSH.10 field.
	 * 
	 * @return - msh.10 field value
	 * 
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getMessageControlId()
	 */
	public String getMessageControlId() {
		if (null == messageControlId) {
			messageControlId = this.getValue(msh.split(fieldSep), 9);
		}
		return messageControlId;
	}

	/**
	 * Extracts a date from the MSH.7 field, normalizing it if it is a valid ISO time.
	 * 
	 * @return - the MSH.7 field value
	 * 
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getMessageDateTime()
	 */
	public String getMessageDateTime() {
		if (null == messageDateTime) {
			// Index 6 is MSH.7.
			messageDateTime = this.getValue(msh.split(fieldSep), 6);
			// Only a non-empty value that passes validateISOTime is normalized, using the facility
			// id from MSH.4. Any other value, including "", is cached as is.
			messageDateTime = (0 < messageDateTime.length() && DateTimeUtility.validateISOTime(messageDateTime))
				? DateTimeUtility.normalizeDateString(messageDateTime, this.getFacilityId()) : messageDateTime;
		}
		return messageDateTime;
	}

	/**
	 * Extracts the MSH.9.1 and MSH.9.2 fields, with the value of MSH.3 prepended,
	 * separated by underscores.
	 * 
	 * @return - Value of MSH.3_MSH.9.1_MSH.9.2
	 * 
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getMessageType()
	 */
	public String getMessageType() {
		if (null == messageType) {
			String[] flds = msh.split(fieldSep);
			String[] type = getValue(flds, 8).split(cmpntSep);
			// Index 8 is MSH.9 and index 2 is MSH.3. For example, MSH.3 "APP" with MSH.9 "ADT^A01"
			// gives "APP_ADT_A01". Missing parts become "", which gives "APP__".
			messageType = new StringBuffer(this.getValue(flds, 2)).append("_").append(
				this.getValue(type, 0)).append("_").append(this.getValue(type, 1)).toString();
		}
		return messageType;
	}

	/**
	 * Returns the domain from the repetition of PID.3 with the value in PID.3.5 of PI, with
	 * domain.ext/ prepended to the front of PID.3.6.2.
	 * 
	 * @return - a domain/ext
	 * 
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getPidDomain()
	 */
	public String getPidDomain() {
		String[] fields;
		if (null == pidDomain) {
			String[] flds = this.pid.split(fieldSep);
			String[] ids = getValue(flds, 3).split(repSep);
			
			for (int i = 0, arrLen = ids.length; i < arrLen; i++) {
				fields = this.getValue(ids, i).split(this.cmpntSep);
				if (this.getValue(fields, 4).equals("PI")) {
					// Component 5 is PID.3.6, and subcomponent 1 is PID.3.6.2. For example,
					// "X&DOM" gives "domain.ext/DOM". If no repetition is PI, the result is null.
					pidDomain = new StringBuffer("domain.ext/").append(
						this.getValue(this.getValue(fields, 5).split(subCmpntSep), 1)).toString();
					break;
				}
			}
		}
		return pidDomain;
	}

	/**
	 * Returns the value from the MSH.3 field.
	 * 
	 * @return - MSH.3 field value
	 * 
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getSendingApplication()
	 */
	public String getSendingApplication() {
		if (null == sendingApp) {
			sendingApp = this.getValue(msh.split(fieldSep), 2);
		}
		return sendingApp;
	}

	/**
	 * The HL7 version from MSH.12
	 * 
	 * @return - MSH.12 field value
	 * 
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getVersion()
	 */
	public String getVersion() {
		if (null == version) {
			version = this.msgInfo.getVersion();
		}
		return version;
	}

	/**
	 * Returns a string representing the value from String[] at the given position,
	 * or "", if it doesn't exist.
	 * 
	 * @param arr String array of HL7 fields
	 * @param position integer to determine position
	 * @return - value found at the given position of the HL7 field array
	 */
	private String getValue(String[] arr, int position) {
		// A missing position or a null array yields "" rather than an exception, so the chained
		// splits above never index out of bounds.
		return ((null != arr && arr.length > position) ? arr[position] : "");
	}
}
