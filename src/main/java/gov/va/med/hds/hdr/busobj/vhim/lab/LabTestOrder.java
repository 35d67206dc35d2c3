package gov.va.med.hds.hdr.busobj.vhim.lab;

import gov.ixlavia.common.util.BeanHelper;
import gov.va.med.hds.hdr.busobj.vhim.common.ActId;
import gov.va.med.hds.hdr.common.hibernate.Persistable;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Order of one or more procedures for one or more patients performed
 * on one or more specimens.
 * Example: LabTest may result in 1 or more orders to collect blood,
 * serum and perfom tests CBC and chemistry. 
 * Enter by orderer, not to be reported to lab.
 *
 */
@SuppressWarnings("serial")
public class LabTestOrder implements Serializable, Persistable
{
	private Long id;
	private LabTest labTest;
	private ActId placerId;	// Lab Test
	/**
	 * Insertion order is kept, so the first LabOrder added is the one getSpecimenCollection in
	 * LabTest follows.
	 */
	private Set<LabOrder> labOrders = new LinkedHashSet<LabOrder>();
	private Date lastUpdateDate;

	/**
	 * @return Returns the placerId.
	 */
	public ActId getPlacerId()
	{
		return placerId;
	}
	/**
	 * @param placerId The placerId to set.
	 */
	public void setPlacerId(ActId placerId)
	{
		this.placerId = placerId;
	}
	/**
	 * @return Returns the labOrders.
	 */
	public Set getLabOrders()
	{
		return labOrders;
	}
	/**
	 * @param labOrders The labOrders to set.
	 */
	public void setLabOrders(Set<LabOrder> labOrders)
	{
		this.labOrders = labOrders;
	}
	/**
	 * Adds labOrder to this
	 * @param labOrder
	 */
	public void addLabOrder(LabOrder labOrder)
	{
		// No contains check, so adding an order that is already present still repoints its back
		// reference to this.
		labOrder.setLabTestOrder(this);
		labOrders.add(labOrder);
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
	 * @return Returns the labTest.
	 */
	public LabTest getLabTest()
	{
		return labTest;
	}
	/**
	 * @param labTest The labTest to set.
	 */
	public void setLabTest(LabTest labTest)
	{
		// Sets only this side. LabTest.addLabTestOrder keeps both directions in step.
		this.labTest = labTest;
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
