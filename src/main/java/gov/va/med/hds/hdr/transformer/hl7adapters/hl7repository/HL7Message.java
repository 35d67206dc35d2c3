/*
 * Declares a read-only view of one HL7 message: its raw text plus meta-data about sender, patient
 * identifiers, type, version and dates, which implementations either hold as set values or extract
 * from the text.
 */
package gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository;

import java.util.Date;

/**
 * <b>Title:</b>HL7Message.java<br>
 * <b>Description:</b> An HL7 message together with its meta-data.
 *
 */
public interface HL7Message {
    public String getFacilityId();

	public String getMessage();

	public String getMessageControlId();

	public String getClinicalId();
	
	public Date getClinicallyRelevantDate();
	
   	public String getHl7Version();

   	public String getLocalPid();

   	/**
   	 * Returned as a string, unlike getClinicallyRelevantDate, which yields a Date.
   	 */
   	public String getMessageDateTime();
    
   	public String getMessageType();
   	
   	public String getPidDomain();

   	public String getSendingApplication();

   	public String getStationNumber();

}
