package gov.va.med.hds.hdr.busobj.vhim.lab;

import gov.ixlavia.common.util.BeanHelper;
import gov.ixlavia.common.util.DateTimeUtility;
import gov.va.med.hds.hdr.busobj.vhim.common.CodedValue;
import gov.va.med.hds.hdr.common.hibernate.Persistable;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Class to capture data elements related to the SpecimenCollection event
 */
@SuppressWarnings("serial")
public class SpecimenCollection implements Serializable, Persistable
{
	private Long id;
	private SpecimenCollectionOrder specimenCollectionOrder;
    /**
     * The date is held as a Double. String input goes through DateTimeUtility.isoTime2Double.
     */
    private Double collectionDate;	// TS/HL7 format
	private Double receivedDate;
	private CodedValue collectionMethod; // collectionCode
	private Date lastUpdateDate;
    /**
     * Insertion order is kept, and requests are linked here by addLabRequest.
     */
    private Set<LabRequest> labRequests = new LinkedHashSet<LabRequest>();

	/**
	 * @return gets id
	 */
	public Long getId()
	{
		return id;
	}
	private void setId(Long id)
	{
		this.id = id;
	}
	/**
	 * @return Returns the collectionDate.
	 */
	public Double getCollectionDate()
	{
		return collectionDate;
	}
	/**
	 * @param collectionDate The collectionDate to set.
	 */
	public void setCollectionDate(Double collectionDate)
	{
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
	
	public Double getReceivedDate()
	{
		return receivedDate;
	}
	
	public void setReceivedDate(Double receivedDate)
	{
		this.receivedDate = receivedDate;
	}
	
    /**
     * @param receivedDate The receivedDate to set.
     */
    public void setReceivedDate(String receivedDate)
    {
        // A null or empty string stores null instead of being parsed, as for the collection date.
        this.receivedDate = ((receivedDate != null) && (receivedDate.length() != 0) ? DateTimeUtility.isoTime2Double(receivedDate) : null);
    }

	/**
	 * @return Returns the collectionMethod.
	 */
	public CodedValue getCollectionMethod()
	{
		return collectionMethod;
	}
	/**
	 * @param collectionMethod The collectionMethod to set.
	 */
	public void setCollectionMethod(CodedValue collectionMethod)
	{
		this.collectionMethod = collectionMethod;
	}
	/**
	 * @return Returns the specimenCollectionOrder.
	 */
	public SpecimenCollectionOrder getSpecimenCollectionOrder()
	{
		return specimenCollectionOrder;
	}
	/**
	 * @param specimenCollectionOrder The specimenCollectionOrder to set.
	 */
	public void setSpecimenCollectionOrder(SpecimenCollectionOrder specimenCollectionOrder)
	{
		// Sets only this side. SpecimenCollectionOrder.addSpecimenCollection sets both.
		this.specimenCollectionOrder = specimenCollectionOrder;
	}
	/**
	 * @return Returns the labRequests.
	 */
	public Set getLabRequests()
	{
		return labRequests;
	}
	/**
	 * @param labRequests The labRequests to set.
	 */
	public void setLabRequests(Set<LabRequest> labRequests)
	{
		// Replaces the whole set without repointing the requests' back references.
		this.labRequests = labRequests;
	}
	/**
	 * @param labRequest The labRequest to add.
	 */
	public void addLabRequest(LabRequest labRequest)
	{
		// The request is added first and then pointed back here. A request already present is left
		// untouched, including its current collection.
		if (!labRequests.contains(labRequest))
		{
			labRequests.add(labRequest);
			labRequest.setSpecimenCollection(this);
		}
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
