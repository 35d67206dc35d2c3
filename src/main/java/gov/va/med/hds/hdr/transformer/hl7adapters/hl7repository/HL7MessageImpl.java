package gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository;

import java.util.Date;

/**
 * <b>Title:</b>HL7MessageImpl.java<br>
 * <b>Description:</b> Simple bean implementation of {@link HL7Message}.
 *
 */
public class HL7MessageImpl implements HL7Message {

	/**
	 * Every field starts null, and only its setter changes it. No setter checks or copies its
	 * argument.
	 */
	private String localPid = null;
	private String pidDomain = null;
	private String sendingApplication = null;
	private String facilityId = null;
	private String messageDateTime = null;
	private String messageType = null;
	private String messageControlId = null;
	private String hl7Version = null;
	private String message = null;
	private String clinicalId = null;
	private Date clinicallyRelevantDate = null;

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message#getFacilityId()
	 */
	public String getFacilityId() {
		return facilityId;
	}

	/**
	 * @param facilityId The facilityId to set.
	 */
	public void setFacilityId(String facilityId) {
		this.facilityId = facilityId;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message#getMessage()
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message The message to set.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message#getMessageControlId()
	 */
	public String getMessageControlId() {
		return messageControlId;
	}

	/**
	 * @param messageControlId The messageControlId to set.
	 */
	public void setMessageControlId(String messageControlId) {
		this.messageControlId = messageControlId;
	}

	public String getClinicalId() {
		return clinicalId;
	}

	/**
	 * @param clinicalId The clinicalId to set.
	 */
	public void setClinicalId(String clinicalId) {
		this.clinicalId = clinicalId;
	}

	/**
	 * The stored Date object itself is returned, so a caller that changes it also changes this
	 * message.
	 */
	public Date getClinicallyRelevantDate() {
		return clinicallyRelevantDate;
	}

	/**
	 * @param clinicallyRelevantDate The clinicallyRelevantDate to set.
	 */
	public void setClinicallyRelevantDate(Date clinicallyRelevantDate) {
		this.clinicallyRelevantDate = clinicallyRelevantDate;
	}
	
	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message#getHl7Version()
	 */
	public String getHl7Version() {
		return hl7Version;
	}

	/**
	 * @param hl7Version The hl7Version to set.
	 */
	public void setHl7Version(String hl7Version) {
		this.hl7Version = hl7Version;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message#getLocalPid()
	 */
	public String getLocalPid() {
		return localPid;
	}

	/**
	 * @param localPid The localPid to set.
	 */
	public void setLocalPid(String localPid) {
		this.localPid = localPid;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message#getMessageDateTime()
	 */
	public String getMessageDateTime() {
		return messageDateTime;
	}

	/**
	 * @param messageDateTime The messageDateTime to set.
	 */
	public void setMessageDateTime(String messageDateTime) {
		this.messageDateTime = messageDateTime;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message#getMessageType()
	 */
	public String getMessageType() {
		return messageType;
	}

	/**
	 * @param messageType The messageType to set.
	 */
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message#getPidDomain()
	 */
	public String getPidDomain() {
		return pidDomain;
	}

	/**
	 * @param pidDomain The pidDomain to set.
	 */
	public void setPidDomain(String pidDomain) {
		this.pidDomain = pidDomain;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message#getSendingApplication()
	 */
	public String getSendingApplication() {
		return sendingApplication;
	}

	/**
	 * @param sendingApplication The sendingApplication to set.
	 */
	public void setSendingApplication(String sendingApplication) {
		this.sendingApplication = sendingApplication;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message#getStationNumber()
	 */
	public String getStationNumber() {
		// The station is the text after the first '/' in pidDomain, or all of pidDomain when it
		// has no '/'. setPidDomain must have been called with a non-null value first, or indexOf
		// throws NullPointerException.
		String [] strings;
		int slashLoc;
		String stationNumber = null;
		
		slashLoc = pidDomain.indexOf('/');
		if (slashLoc == -1) {	// no '/'
			stationNumber = pidDomain ;  
		} else {
			// For example, "domain.ext/500" gives "500". "a/b/c" gives "b", because only the
			// second piece is taken. "/500" gives "500", since the leading empty piece is index 0.
			strings = pidDomain.split("/");
			if (strings.length > 1) {
				stationNumber = strings[1];
			}else {
				// This branch runs when split leaves fewer than two pieces, because trailing empty
				// strings are dropped. "500/" gives "500/" and "/" gives "/", each with its slash
				// kept.
				stationNumber = pidDomain ;  
			}
		}

		return stationNumber;
	}

	
}
