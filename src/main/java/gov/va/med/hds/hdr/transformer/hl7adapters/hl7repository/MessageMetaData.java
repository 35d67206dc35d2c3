/*
 * Declares the meta-data getters read by message wrappers; every value, the clinically relevant
 * date included, is a string, and an implementation may return null for any of them.
 */
package gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository;

/**
 * <b>Title:</b> MessageMetaData.java<br>
 * <b>Description:</b> Meta-data about a clinical message.
 *
 */
public interface MessageMetaData 
{
	public String getLocalId();
	
	public String getPidDomain();

	public String getSendingApplication();

	public String getFacilityId();

	public String getMessageDateTime();
	
	public String getVersion();
	
	public String getMessageControlId();
	
	public String getMessageType();
	
	public String getClinicalId();

	/**
	 * HxHL7Message turns this string into a Date.
	 */
	public String getClinicallyRelevantDate();
}
