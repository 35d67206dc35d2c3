package gov.ixlavia.transformer.hl7adapters.hl7repository;

/**
 * Result of one dedup check. isDuplicate is set only by the constructors, when the clinical id is
 * null, or by setDuplicate. setClinicalId never changes it.
 */
public class DedupResult {
	private String clinicalId;
	private String activeFlagCurr;
	private String msgControlId;
	private String facilityId;
	private String activeFlagOld;
	private String checksum;
	
	private boolean isDuplicate = false;

	/**
	 * constructor; the message is marked as duplicate if clinicalId is null.
	 * @param clinicalId 		clinicalId
	 * @param activeFlagCurr	active flag of the current message
	 * @param checksum		checksum of the message.  
	 */
	public DedupResult( String clinicalId, String activeFlagCurr, String checksum ) {
		this.clinicalId = clinicalId;
		this.activeFlagCurr = activeFlagCurr;
		this.checksum = checksum;

		// A null clinical id marks a duplicate. HL7RepositoryDedup passes null when the stored
		// checksum equals the new one.
		if(clinicalId == null )
			isDuplicate = true;
	}
	
	/**
	 * Also carries the stored message's control id and facility, plus the flag to give the stored
	 * row. The duplicate rule is the same.
	 */
	public DedupResult(String cId, String aFCurr, String msgConId, String facId, String aFOld, String checksum ) {
		this.clinicalId = cId;
		this.activeFlagCurr = aFCurr;
		this.msgControlId = msgConId;
		this.facilityId = facId;
		this.activeFlagOld = aFOld;
		this.checksum = checksum;

		if(cId == null )
			isDuplicate = true;
	}

	
	/**
	 * Returns the activeFlagCurr.
	 * @return String
	 */
	public String getActiveFlagCurr() {
		return activeFlagCurr;
	}

	/**
	 * Returns the activeFlagOld.
	 * @return String
	 */
	public String getActiveFlagOld() {
		return activeFlagOld;
	}

	/**
	 * Returns the clinicalId.
	 * @return String
	 */
	public String getClinicalId() {
		return clinicalId;
	}

	/**
	 * Returns the facilityId.
	 * @return String
	 */
	public String getFacilityId() {
		return facilityId;
	}

	/**
	 * Returns the msgControlId.
	 * @return String
	 */
	public String getMsgControlId() {
		return msgControlId;
	}

	/**
	 * Sets the activeFlagCurr.
	 * @param activeFlagCurr The activeFlagCurr to set
	 */
	public void setActiveFlagCurr(String activeFlagCurr) {
		this.activeFlagCurr = activeFlagCurr;
	}

	/**
	 * Sets the activeFlagOld.
	 * @param activeFlagOld The activeFlagOld to set
	 */
	public void setActiveFlagOld(String activeFlagOld) {
		this.activeFlagOld = activeFlagOld;
	}

	/**
	 * Sets the clinicalId.
	 * @param clinicalId The clinicalId to set
	 */
	public void setClinicalId(String clinicalId) {
		this.clinicalId = clinicalId;
	}

	/**
	 * Sets the facilityId.
	 * @param facilityId The facilityId to set
	 */
	public void setFacilityId(String facilityId) {
		this.facilityId = facilityId;
	}

	/**
	 * Sets the msgControlId.
	 * @param msgControlId The msgControlId to set
	 */
	public void setMsgControlId(String msgControlId) {
		this.msgControlId = msgControlId;
	}

	/**
	 * Returns the checksum.
	 * @return String
	 */
	public String getChecksum() {
		return checksum;
	}

	/**
	 * Sets the checksum.
	 * @param checksum The checksum to set
	 */
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	/**
	 * Returns the isDuplicate.
	 * @return boolean
	 */
	public boolean isDuplicate() {
		return isDuplicate;
	}

	/**
	 * Sets the isDuplicate.
	 * @param isDuplicate The isDuplicate to set
	 */
	public void setDuplicate(boolean isDuplicate) {
		this.isDuplicate = isDuplicate;
	}

}
