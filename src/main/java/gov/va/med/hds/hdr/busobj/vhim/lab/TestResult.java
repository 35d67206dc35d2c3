package gov.va.med.hds.hdr.busobj.vhim.lab;

import gov.ixlavia.common.util.BeanHelper;
import gov.va.med.hds.hdr.busobj.vhim.common.ActId;
import gov.va.med.hds.hdr.busobj.vhim.common.CodedValue;
import gov.va.med.hds.hdr.busobj.vhim.common.PractitionerParticipation;
import gov.va.med.hds.hdr.common.hibernate.Persistable;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Set of result(s) and ancillary information for 1 or more observations within a sequence of 
 * observations all potentially contributing to an observation report. One result per obs.
 * Example: series of observations for CBC with each result potentially 
 * interpreted within an observation report 
 * 
 *
 */
@SuppressWarnings("serial")
public class TestResult implements Serializable, Persistable
{
	private Long id;
	private LabRequest labRequest;
	/**
	 * This field is a result value, not the key. Its accessors are getSetId and setSetId, while
	 * the key is id with the private setId(Long).
	 */
	private Integer setId;
	private CodedValue resultStatus;
	private CodedValue producerId;
	private ActId device;
	private CodedValue performingOrganization;
	/**
	 * Insertion order is kept for observations and participations.
	 */
	private Set<LabObservation> labObservations = new LinkedHashSet<LabObservation>();
	private Set<PractitionerParticipation> practitionerParticipations = new LinkedHashSet<PractitionerParticipation>();
	private Date lastUpdateDate;

	/**
	 * @return gets id
	 */
	public Long getId()
	{
		return id;
	}
	/**
	 * Sets the key id, not the setId field. It is private, so callers cannot assign the key.
	 */
	private void setId(Long id)
	{
		this.id = id;
	}
	/**
	 * @return Returns the labObservations.
	 */
	public Set getLabObservations()
	{
		return labObservations;
	}
	/**
	 * @param labObservations The labObservations to set.
	 */
	private void setLabObservations(Set<LabObservation> labObservations)
	{
		this.labObservations = labObservations;
	}
	/**
	 * @param labObservation The labObservation to add.
	 */
	public void addLabObservation(LabObservation labObservation)
	{
		// No contains check, so re-adding an observation still repoints its back reference here.
		labObservation.setTestResult(this);
		labObservations.add(labObservation);
	}
	/**
	 * @return Returns the performingOrganization.
	 */
	public CodedValue getPerformingOrganization()
	{
		return performingOrganization;
	}
	/**
	 * @param performingOrganization The performingOrganization to set.
	 */
	public void setPerformingOrganization(CodedValue performingOrganization)
	{
		this.performingOrganization = performingOrganization;
	}
	/**
	 * @return Returns the practitionerParticipations.
	 */
	public Set getPractitionerParticipations()
	{
		return practitionerParticipations;
	}
	/**
	 * @param practitionerParticipations The practitionerParticipations to set.
	 */
	private void setPractitionerParticipations(Set<PractitionerParticipation> practitionerParticipations)
	{
		this.practitionerParticipations = practitionerParticipations;
	}
	/**
	 * Adds a practitionerParticipant (e.g. interpreter)
	 * @param practitionerParticipant The practitionerParticipant to add.
	 */
	public void addPractitionerParticipation(PractitionerParticipation practitionerParticipant)
	{
		// The participation records this result on its own side before being added here, so the
		// link exists in both directions.
		practitionerParticipant.addTestResult(this);
		practitionerParticipations.add(practitionerParticipant);
	}

	/**
	 * @return Returns the resultStatus.
	 */
	public CodedValue getResultStatus()
	{
		return resultStatus;
	}
	/**
	 * @param resultStatus The resultStatus to set.
	 */
	public void setResultStatus(CodedValue resultStatus)
	{
		this.resultStatus = resultStatus;
	}

	/**
	 * @return Returns the producerId.
	 */
	public CodedValue getProducerId()
	{
		return producerId;
	}
	/**
	 * @param producerId The producerId to set.
	 */
	public void setProducerId(CodedValue producerId)
	{
		this.producerId = producerId;
	}
	/**
	 * @return Returns the setId.
	 */
	public Integer getSetId()
	{
		return setId;
	}
	/**
	 * @param setId The setId to set.
	 */
	public void setSetId(Integer setId)
	{
		this.setId = setId;
	}
    /**
     * @param setId The setId to set.
     */
    public void setSetId(String setId)
    {
        // A null or empty string stores null. Otherwise the text is parsed as an integer, e.g. "3"
        // gives 3. Non-numeric text throws NumberFormatException.
        this.setId = ((setId != null && setId.length() != 0) ? new Integer(setId) : null);
    }
	/**
	 * @return Returns the device.
	 */
	public ActId getDevice()
	{
		return device;
	}
	/**
	 * @param device The device to set.
	 */
	public void setDevice(ActId device)
	{
		this.device = device;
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
		// Sets only this side; the request is not told about this result.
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
