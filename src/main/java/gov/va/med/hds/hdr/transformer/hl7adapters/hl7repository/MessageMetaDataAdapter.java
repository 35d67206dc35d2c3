package gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository;

/**
 * <b>Title:</b>MessageMetaDataAdapter<br>
 * <b>Description:</b> Implementation of {@link MessageMetaData} that returns
 * null for every value.
 *
 */
public class MessageMetaDataAdapter implements MessageMetaData 
{
	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getLocalId()
	 */
	public String getLocalId() {
		// Every getter in this class returns null. A subclass can override just the values it has,
		// and all other values then read as absent rather than throwing.
		return null;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getPidDomain()
	 */
	public String getPidDomain() {
		return null;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getSendingApplication()
	 */
	public String getSendingApplication() {
		return null;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getFacilityId()
	 */
	public String getFacilityId() {
		return null;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getMessageDateTime()
	 */
	public String getMessageDateTime() {
		return null;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getVersion()
	 */
	public String getVersion() {
		return null;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getMessageControlId()
	 */
	public String getMessageControlId() {
		return null;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getMessageType()
	 */
	public String getMessageType() {
		return null;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getClinicalId()
	 */
	public String getClinicalId() {
		return null;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData#getClinicallyRelevantDate()
	 */
	public String getClinicallyRelevantDate() {
		// There is no date here to normalize or parse, so callers must handle null.
		return null;
	}

}
