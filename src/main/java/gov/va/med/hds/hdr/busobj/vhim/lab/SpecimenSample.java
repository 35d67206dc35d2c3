package gov.va.med.hds.hdr.busobj.vhim.lab;

import gov.ixlavia.common.util.BeanHelper;
import gov.ixlavia.common.util.DateTimeUtility;
import gov.va.med.hds.hdr.busobj.vhim.common.CodedValue;
import gov.va.med.hds.hdr.common.hibernate.Persistable;

import java.io.Serializable;
import java.util.Date;

/**
 * Class to capture data elements related to the Specimen associated with the
 * LabTest.
 */
@SuppressWarnings("serial")
public class SpecimenSample implements Serializable, Persistable
{
	private Long id;
	private LabRequest labRequest;
	private CodedValue sampleType;
	private CodedValue alternateSampleType;
    /**
     * The date is held as a Double. String input goes through DateTimeUtility.isoTime2Double.
     */
    private Double collectionDate;	// TS/HL7 format
	private Date lastUpdateDate;

	/**
	 * @return gets id
	 */
	public Long getId()
	{
		return id;
	}
	/**
	 * Private, so callers can read the id but cannot assign it.
	 */
	private void setId(Long id)
	{
		this.id = id;
	}
	/**
	 * @return Returns the alternateSampleType.
	 */
	public CodedValue getAlternateSampleType() {
		return alternateSampleType;
	}
	/**
	 * @param alternateSampleType The alternateSampleType to set.
	 */
	public void setAlternateSampleType(CodedValue alternateSampleType) {
		this.alternateSampleType = alternateSampleType;
	}
	/**
	 * @return Returns the sampleType.
	 */
	public CodedValue getSampleType()
	{
		return sampleType;
	}
	/**
	 * @param sampleType The sampleType to set.
	 */
	public void setSampleType(CodedValue sampleType)
	{
		this.sampleType = sampleType;
	}
	/**
	 * @return Returns the labRequest.
	 */
	public LabRequest getLabRequest()
	{
		return labRequest;
	}
	/**
	 * @param labRequest The labRequest to set.
	 */
	public void setLabRequest(LabRequest labRequest)
	{
		// Sets only this side; the request is not told about this sample.
		this.labRequest = labRequest;
	}
	/**
	 * toString
	 * @return String
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return BeanHelper.objectToString(this);
	}
	/**
	 * @return Returns the collectionDate.
	 */
	public Double getCollectionDate() {
		return collectionDate;
	}
	/**
	 * @param collectionDate The collectionDate to set.
	 */
	public void setCollectionDate(Double collectionDate) {
		this.collectionDate = collectionDate;
	}
    /**
     * @param collectionDate The collectionDate to set.
     */
    public void setCollectionDate(String collectionDate)
    {
        // A null or empty string stores null instead of being parsed.
        this.collectionDate = ((collectionDate != null) && (collectionDate.length() != 0) ? DateTimeUtility.isoTime2Double(collectionDate) : null);
    }
	/**
	 * @return Returns the lastUpdateDate.
	 */
	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}
	/**
	 * @param lastUpdateDate The lastUpdateDate to set.
	 */
	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
}
