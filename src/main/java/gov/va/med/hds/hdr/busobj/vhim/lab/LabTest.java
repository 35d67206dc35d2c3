package gov.va.med.hds.hdr.busobj.vhim.lab;

import gov.ixlavia.common.util.BeanHelper;
import gov.ixlavia.common.util.DateTimeUtility;
import gov.va.med.hds.hdr.busobj.vhim.common.ActId;
import gov.va.med.hds.hdr.busobj.vhim.common.Mergeable;
import gov.va.med.hds.hdr.busobj.vhim.common.PatientVisit;
import gov.va.med.hds.hdr.common.hibernate.Persistable;
import gov.va.med.hds.hdr.xml.XmlSerializer;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * A Lab Test is part of a Lab Visit. It is ordered by a clinician or automated
 * event that may result in multiple Lab Requests to the laboratory
 * Examples: CBC for ANC lab tests (may result in multiple lab requests to 
 * the laboratory).
 * 
 *
 */
@SuppressWarnings("serial")
public class LabTest implements Serializable, Mergeable, Persistable, XmlSerializer
{
	private Long id;
	/**
	 * Parent PatientVisit
	 */
	private PatientVisit patientVisit;
	private ActId accessionId;
	/**
	 * Linked sets keep insertion order. The "first" request, order and collection used by equals
	 * and getSpecimenCollection is the first one added, and toXml writes children in this order.
	 */
	private Set<LabTestOrder> labTestOrders = new LinkedHashSet<LabTestOrder>();
	private Set<LabReport> labReports = new LinkedHashSet<LabReport>();
	private Set<LabRequest> labRequests = new LinkedHashSet<LabRequest>();
    private Date lastUpdateDate;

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
	
	/**
	 * @param lastUpdateDate
	 */
	public void setLastUpdateDate(String lastUpdateDate) {
	    // A null string leaves the current date as it is and does not clear it. Use the Date
	    // overload to set null.
	    if (lastUpdateDate != null) {
	        this.lastUpdateDate = new Date(DateTimeUtility.getMilliSecond(lastUpdateDate));
	    }
	}
	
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
	 * @return Returns the patientVisit.
	 */
	public PatientVisit getPatientVisit()
	{
		return patientVisit;
	}
	/**
	 * @param patientVisit The patientVisit to set.
	 */
	public void setPatientVisit(PatientVisit patientVisit)
	{
		this.patientVisit = patientVisit;
		// The link runs both ways, so the visit must not be null: it is told about this test right
		// after the field is set.
		this.patientVisit.setLabTest(this);
	}
	
	/**
	 * @return Returns the labRequests.
	 */
	public Set getLabRequests()
	{
		return labRequests;
	}
	/**
	 * @param labRequests
	 */
	private void setLabRequests(Set<LabRequest> labRequests)
	{
		this.labRequests = labRequests;
	}
	/**
	 * @param labRequest The labRequest to add.
	 */
	public void addLabRequest(LabRequest labRequest)
	{
		// Membership uses LabRequest's equals and hashCode. A request already present is neither
		// re-added nor re-linked.
		if (!(labRequests.contains(labRequest)))
		{
			labRequest.setLabTest(this);
			labRequests.add(labRequest);
		}
	}
	/**
	 * @return Returns the accessionId.
	 */
	public ActId getAccessionId()
	{
		return accessionId;
	}
	/**
	 * @param accessionId The accessionId to set.
	 */
	public void setAccessionId(ActId accessionId)
	{
		this.accessionId = accessionId;
	}
	/**
	 * @return Returns the labReports.
	 */
	public Set getLabReports()
	{
		return labReports;
	}
	/**
	 * @param labReports the labReports to set
	 */
	private void setLabReports(Set<LabReport> labReports)
	{
		this.labReports = labReports;
	}
	/**
	 * @param labReport The labReport to add.
	 */
	public void addLabReport(LabReport labReport)
	{
		// Same rule as addLabRequest: a report already present keeps its existing back reference.
		if (!(labReports.contains(labReport)))
		{
			labReport.setLabTest(this);
			labReports.add(labReport);
		}
	}
	/**
	 * @return Returns the labTestOrders.
	 */
	public Set getLabTestOrders()
	{
		return labTestOrders;
	}
	/**
	 * @param labTestOrders The labTestOrders to set.
	 */
	private void setLabTestOrders(Set<LabTestOrder> labTestOrders)
	{
		this.labTestOrders = labTestOrders;
	}
	/**
	 * Adds labTestOrder to this
	 * @param labTestOrder
	 */
	public void addLabTestOrder(LabTestOrder labTestOrder)
	{
		// Same rule as addLabRequest: an order already present keeps its existing back reference.
		if (!(labTestOrders.contains(labTestOrder)))
		{
			labTestOrder.setLabTest(this);
			labTestOrders.add(labTestOrder);
		}
	}

    /**
     * merge
     * @param obj
     * @see gov.va.med.hds.hdr.busobj.vhim.common.Mergeable#merge(java.lang.Object)
     */
    public void merge(Object obj) throws IllegalArgumentException
    {
    	// Only another LabTest can be merged; any other type is rejected.
    	if (!(obj instanceof LabTest))
    		throw new IllegalArgumentException("Cannot merge object of type " + 
    				obj.getClass().getName() + " with object of type " +
					LabTest.class.getName());

    	SpecimenCollection sc = null;
    	LabTest lt = (LabTest)obj;
    	
    	// if labrequests from obj specimenCollection equals this specimencollection
    	Set labRequests = lt.getLabRequests();
    	// Each request from the other test is attached to this test's first specimen collection,
    	// which also points the request at that collection. It is then attached to this test.
    	for (Object o : labRequests)
    	{
    		LabRequest lr = (LabRequest)o;
    		getSpecimenCollection().addLabRequest(lr);
    		addLabRequest(lr);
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
     * equals
     * @param arg0
     * @return boolean
     * @see java.lang.Object#equals(java.lang.Object)
     */
	public boolean equals(Object arg0)
    {
		// Equal means the same reference, or a LabTest with a matching accession id whose first
		// lab request has a non-null collection date equal to ours. Two distinct tests without lab
		// requests never match.
		boolean matches = this == arg0;
		if (!matches && (matches = (arg0 instanceof LabTest)))
		{
			// if accession id is unique among labtests
			LabTest that = (LabTest)arg0;
			ActId accessionId = that.getAccessionId();
			// if accession id matches (assumed to be unique)
    		// and lab test and time match (assumes no equals means separate labtest/time)
			if (matches = (accessionId == this.accessionId) // same in-memory object (when same session) so equal (or both null)
							|| (BeanHelper.isNull(accessionId) && BeanHelper.isNull(this.accessionId))
							|| ((null != accessionId) && (accessionId.equals(this.accessionId))))
			{
				// Only element 0 of each set is compared, in insertion order.
				LabRequest[] thatLabRequests = (LabRequest[])that.getLabRequests().toArray(new LabRequest[0]);
        		LabRequest[] thisLabRequests = (LabRequest[])getLabRequests().toArray(new LabRequest[0]);
        		
            	matches =  (thatLabRequests.length != 0 && thisLabRequests.length != 0 &&
            				thatLabRequests[0].getSpecimenCollection() != null &&
            				thisLabRequests[0].getSpecimenCollection() != null &&
            				thatLabRequests[0].getSpecimenCollection().getCollectionDate() != null &&
            				thisLabRequests[0].getSpecimenCollection().getCollectionDate() != null &&
            				thatLabRequests[0].getSpecimenCollection().getCollectionDate().equals(
                				  thisLabRequests[0].getSpecimenCollection().getCollectionDate()));
			}
		}
		return matches;
    }

	/**
	 * hashCode
	 * @return int
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
    {
		// The hash uses only the class and the accession id. Tests that differ only by collection
		// date fall into the same bucket.
		return BeanHelper.objectHashCode(getClass(), new Object[] { accessionId } );
    }

    /**
     * toXml
     * @return org.dom4j.Element
     * @see gov.va.med.hds.hdr.xml.XmlSerializer#toXml()
     */
    public Element toXml()
    {
    	// A missing id or update date is written as an empty attribute, not left out.
    	Element labTest = DocumentFactory.getInstance().createElement("labTest").addAttribute("id", (id != null ? id.toString() : "" )).addAttribute("lastUpdateDate", (lastUpdateDate != null ? DateTimeUtility.getISOTime(lastUpdateDate.getTime()) : "" ));

    	if (patientVisit != null)
    		labTest.add(((XmlSerializer)patientVisit).toXml());
    	// The accession id must be set before serializing. Its element is renamed so it reads as
    	// accessionId under labTest.
    	Element accId = accessionId.toXml();
   		accId.setName("accessionId");
    	labTest.add(accId);

    	// The three container elements are always written, even when their sets are empty.
    	Element l = labTest.addElement("labTestOrders");
    	if (labTestOrders != null)
    	{
    		for (Iterator iter = labTestOrders.iterator();iter.hasNext();)
    		{
    			l.add(((XmlSerializer)iter.next()).toXml());
    		}
    	}
    	Element lr = labTest.addElement("labReports");
    	if (labReports != null)
    	{
    		for (Iterator iter = labReports.iterator();iter.hasNext();)
    		{
    			lr.add(((XmlSerializer)iter.next()).toXml());
    		}
    	}
    	Element lrqs = labTest.addElement("labRequests");
    	if (labRequests != null)
    	{
    		for (Iterator iter = labRequests.iterator();iter.hasNext();)
    		{
    			lrqs.add(((XmlSerializer)iter.next()).toXml());
    		}
    	}
    	return labTest;
    }

    /**
     * Follows the first element of each level down to the first specimen collection.
     * @return SpecimenCollection, or null if none
     */
    private SpecimenCollection getSpecimenCollection()
	{
    	SpecimenCollection sc = null;
	    
    	// Returns null when any level along the first path has no elements.
    	if (labTestOrders != null)
	    {
	    	for (Iterator i = labTestOrders.iterator(); i.hasNext(); )
	    	{
	    		LabTestOrder lto = (LabTestOrder)i.next();
    	    	if (lto.getLabOrders() != null)
	    	    {
	    	    	for (i = lto.getLabOrders().iterator(); i.hasNext(); )
	    	    	{
	    	    		LabOrder lo = (LabOrder)i.next();
	        	    	if (lo.getSpecimenCollectionOrders() != null)
	    	    	    {
	    	    	    	for (i = lo.getSpecimenCollectionOrders().iterator(); i.hasNext(); )
	    	    	    	{
	    	    	    		SpecimenCollectionOrder sco = (SpecimenCollectionOrder)i.next();
	    	    	    		if (sco.getSpecimenCollections() != null)
	    	    	    		{
	    	    	    			for (i = sco.getSpecimenCollections().iterator(); i.hasNext(); )
	    	    	    			{
	    	    	    				sc = (SpecimenCollection)i.next();
	    	    	    				break;
	    	    	    			}
	    	    	    		}
	    	    	    		break;
	    	    	    	}
	    	    	    }
	    	    		break;
	    	    	}
	    	    }
	    		break;
	    	}
	    }
	    return sc;
	}
}
