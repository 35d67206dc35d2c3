package gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository;

import gov.ixlavia.common.util.DateTimeUtility;

/**
 * <b>Title:</b> This class encapsulates an array of String objects 
 * representing meta data about a clinical message.<br>
 * <b>Description:</b> This class encapsulates an array of String objects 
 * representing meta data within a clinical message in such a way as to 
 * provide a set of getters for the data held in the array, so that the 
 * layout of the array is known only to this class.
 *
 */
public class StringArrayMessageMetaData implements MessageMetaData 
{	
	// Each index is an array position in the meta-data array passed
	// to this class.
	private static final int IDX_LOCALPID = 0;
	/**
	 * These positions define the layout of the meta-data array. No getter reads index 8. A getter
	 * returns null when the array is null or too short for its index.
	 */
	private static final int IDX_PIDDOMAIN = 1;
	private static final int IDX_SENDINGAPPLICATION = 2;
	private static final int IDX_SENDINGFACILITY = 3;
	private static final int IDX_MESSAGEDATETIME = 4;
	private static final int IDX_MESSAGETYPE = 5;
	private static final int IDX_MESSAGECONTROLID = 6;
	private static final int IDX_VERSION = 7;
	private static final int IDX_CLINICALLYRELEVANTDATE = 9;
	private static final int IDX_CLINICALID = 10;
	
	private String[] dbData = null;
	
	/**
	 * The array is stored, not copied, so later changes to it by the caller show through the
	 * getters.
	 */
	public StringArrayMessageMetaData(String[] dbData) 
	{
		this.dbData = dbData;
	}
	
	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getLocalId()
	 */
	public String getLocalId() {
		String retVal = null;
		
		// A length greater than 0 is needed for index 0. Each getter's length bound must equal its
		// index, or the read can go out of range.
		if(dbData != null && dbData.length > IDX_LOCALPID)
		{
			retVal = dbData[IDX_LOCALPID];
		}
		
		return retVal;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getPidDomain()
	 */
	public String getPidDomain() {
		String retVal = null;
		
		if(dbData != null && dbData.length > IDX_PIDDOMAIN)
		{
			retVal = dbData[IDX_PIDDOMAIN];
		}
		
		return retVal;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getSendingApplication()
	 */
	public String getSendingApplication() {
		String retVal = null;
		
		if(dbData != null && dbData.length > IDX_SENDINGAPPLICATION)
		{
			retVal = dbData[IDX_SENDINGAPPLICATION];
		}
		
		return retVal;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getFacilityId()
	 */
	public String getFacilityId() {
		String retVal = null;
		
		if(dbData != null && dbData.length > IDX_SENDINGFACILITY)
		{
			retVal = dbData[IDX_SENDINGFACILITY];
		}
		
		return retVal;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getMessageDateTime()
	 */
	public String getMessageDateTime() {
		String retVal = null;
		
		if(dbData != null && dbData.length > IDX_MESSAGEDATETIME)
		{
			retVal = dbData[IDX_MESSAGEDATETIME];
		}
		
		// A null or missing date is still passed on, together with the facility id read from index
		// 3.
		return DateTimeUtility.normalizeDateString(retVal, getFacilityId());
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getVersion()
	 */
	public String getVersion() {
		String retVal = null;
		
		if(dbData != null && dbData.length > IDX_VERSION)
		{
			retVal = dbData[IDX_VERSION];
		}
		
		return retVal;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getMessageControlId()
	 */
	public String getMessageControlId() {
		String retVal = null;
		
		if(dbData != null && dbData.length > IDX_MESSAGECONTROLID)
		{
			retVal = dbData[IDX_MESSAGECONTROLID];
		}
		
		return retVal;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getMessageType()
	 */
	public String getMessageType() {
		String retVal = null;
		
		if(dbData != null && dbData.length > IDX_MESSAGETYPE)
		{
			retVal = dbData[IDX_MESSAGETYPE];
		}
		
		return retVal;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getClinicalId()
	 */
	public String getClinicalId() {
		String retVal = null;
		
		// The array must hold at least 11 elements before index 10 is read.
		if(dbData != null && dbData.length > IDX_CLINICALID)
		{
			retVal = dbData[IDX_CLINICALID];
		}
		
		return retVal;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getClinicallyRelevantDate()
	 */
	public String getClinicallyRelevantDate() {
		String retVal = null;
		
		if(dbData != null && dbData.length > IDX_CLINICALLYRELEVANTDATE)
		{
			retVal = dbData[IDX_CLINICALLYRELEVANTDATE];
		}
		
		// This is normalized against the facility id, in the same way as getMessageDateTime.
		return DateTimeUtility.normalizeDateString(retVal, getFacilityId());
	}
	

}
