package gov.va.med.hds.hdr.busobj.vhim.lab;

import gov.ixlavia.common.util.BeanHelper;
import gov.va.med.hds.hdr.busobj.vhim.common.CodedValue;
import gov.va.med.hds.hdr.common.hibernate.Persistable;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Order to perform 1 or more procedure (lab exams) for one or more patients
 * performed on one or more samples.
 * One specimen collection order per specimen:
 * e.g. blood: CBC and Chemistry, e.g. 2 lab orders (one to each lab)
 * Order by the orderer, not to the performer.
 *
 */
@SuppressWarnings("serial")
public class SpecimenCollectionOrder implements Serializable, Persistable
{
	private Long id;
	private LabOrder labOrder;
	private CodedValue collectionMethod; // collectionCode
	private CodedValue collectionCode; // collectionCode
	/**
	 * Insertion order is kept. LabTest.getSpecimenCollection takes the first collection added.
	 */
	private Set<SpecimenCollection> specimenCollections = new LinkedHashSet<SpecimenCollection>();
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
	 * @return Returns the collectionCode.
	 */
	public CodedValue getCollectionCode()
	{
		return collectionCode;
	}
	/**
	 * @param collectionCode The collectionCode to set.
	 */
	public void setCollectionCode(CodedValue collectionCode)
	{
		this.collectionCode = collectionCode;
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
	 * @return Returns the specimenCollections.
	 */
	public Set getSpecimenCollections()
	{
		return specimenCollections;
	}
	/**
	 * @param specimenCollections The specimenCollections to set.
	 */
	private void setSpecimenCollections(Set<SpecimenCollection> specimenCollections)
	{
		this.specimenCollections = specimenCollections;
	}
	/**
	 * @param specimenCollection The specimenCollection to add.
	 */
	public void addSpecimenCollection(SpecimenCollection specimenCollection)
	{
		// No contains check, so re-adding an existing collection still repoints it to this order.
		specimenCollection.setSpecimenCollectionOrder(this);
		specimenCollections.add(specimenCollection);
	}
	/**
	 * @return Returns the labOrder.
	 */
	public LabOrder getLabOrder()
	{
		return labOrder;
	}
	/**
	 * @param labOrder The labOrder to set.
	 */
	public void setLabOrder(LabOrder labOrder)
	{
		// Sets only this side; this class never adds itself to the LabOrder.
		this.labOrder = labOrder;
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
	private void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
}
