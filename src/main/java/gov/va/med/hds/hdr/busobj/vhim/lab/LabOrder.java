/*
 * Holds one lab order as a persistable bean. It keeps placer and service location identifiers, a
 * start time stored as a Double, the entering organization and the enterer's location, a request
 * type, and sets of practitioner participations, specimen collection orders and notes. The add
 * methods link each child back to this order before storing it. The public setNotes and
 * setPractitionerParticipations replace a whole set without touching its elements. The string
 * setters here do not turn empty strings into null.
 */
package gov.va.med.hds.hdr.busobj.vhim.lab;

import gov.ixlavia.common.util.BeanHelper;
import gov.ixlavia.common.util.DateTimeUtility;
import gov.va.med.hds.hdr.busobj.vhim.common.ActId;
import gov.va.med.hds.hdr.busobj.vhim.common.CodedValue;
import gov.va.med.hds.hdr.busobj.vhim.common.Note;
import gov.va.med.hds.hdr.busobj.vhim.common.PractitionerParticipation;
import gov.va.med.hds.hdr.common.hibernate.Persistable;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class LabOrder implements Serializable, Persistable
{
    private Long id;
    private LabTestOrder labTestOrder;
    private ActId placerId;
    private Double startDate;
    private ActId serviceLocation;
    private CodedValue enteringOrganization;
    private String enterersLocationPointOfCare;
    private CodedValue enterersLocationFacility;
    private CodedValue enterersLocationPersonLocationType;
    private CodedValue requestType;
    /**
     * All three sets start as LinkedHashSet, keeping insertion order and storing equal elements
     * once, unless a setter replaces them.
     */
    private Set<PractitionerParticipation> practitionerParticipations = new LinkedHashSet<PractitionerParticipation>();
    private Set<SpecimenCollectionOrder> specimenCollectionOrders = new LinkedHashSet<SpecimenCollectionOrder>();
    private Set<Note> notes = new LinkedHashSet<Note>();
    private Date lastUpdateDate;

    /**
     * Returns the live set; notes added through it do not get their lab order set the way addNote
     * does.
     */
    public Set getNotes()
    {
        return this.notes;
    }

    /**
     * Replaces the whole set with the given one and does not call setLabOrder on its notes. If the
     * given set is null, a later addNote throws NullPointerException.
     */
    public void setNotes(Set<Note> notes)
    {
        this.notes = notes;
    }

    /**
     * Points the note at this order first; a null note throws NullPointerException before the set
     * changes.
     */
    public void addNote(Note note)
    {
        note.setLabOrder(this);
        this.notes.add(note);
    }

    /**
     * @return the id
     */
    public Long getId()
    {
        return this.id;
    }

    /**
     * @param id
     *            the id to set
     */
    private void setId(Long id)
    {
        this.id = id;
    }

    /**
     * @return the enteringOrganization
     */
    public CodedValue getEnteringOrganization()
    {
        return this.enteringOrganization;
    }

    /**
     * @param enteringOrganization
     *            the enteringOrganization to set
     */
    public void setEnteringOrganization(CodedValue enteringOrganization)
    {

        this.enteringOrganization = enteringOrganization;
    }

    /**
     * @return the placerId
     */
    public ActId getPlacerId()
    {
        return this.placerId;
    }

    /**
     * @param id
     *            the placerId to set
     */
    public void setPlacerId(ActId id)
    {
        this.placerId = id;
    }

    /**
     * @return the specimenCollectionOrders
     */
    public Set getSpecimenCollectionOrders()
    {
        return this.specimenCollectionOrders;
    }

    /**
     * @param specimenCollectionOrders
     *            the specimenCollectionOrders to set
     */
    private void setSpecimenCollectionOrders(Set<SpecimenCollectionOrder> specimenCollectionOrders)
    {
        this.specimenCollectionOrders = specimenCollectionOrders;
    }

    /**
     * Same linking as addNote: the specimen collection order gets this order through setLabOrder,
     * then joins the set.
     */
    public void addSpecimenCollectionOrder(SpecimenCollectionOrder specimenCollectionOrder)
    {
        specimenCollectionOrder.setLabOrder(this);
        this.specimenCollectionOrders.add(specimenCollectionOrder);
    }

    /**
     * @return the startDate
     */
    public Double getStartDate()
    {
        return this.startDate;
    }

    /**
     * @param startDate
     *            the startDate to set
     */
    public void setStartDate(Double startDate)
    {
        this.startDate = startDate;
    }

    /**
     * Passes the string straight to DateTimeUtility.isoTime2Double with no null or empty check,
     * unlike the date setters in LabObservation and LabReport. The result for those inputs is
     * decided by that utility.
     */
    public void setStartDate(String startDate)
    {
        this.startDate = DateTimeUtility.isoTime2Double(startDate);
    }

    /**
     * @return the serviceLocation
     */
    public ActId getServiceLocation()
    {
        return this.serviceLocation;
    }

    /**
     * @param serviceLocation
     *            the serviceLocation to set
     */
    public void setServiceLocation(ActId serviceLocation)
    {
        this.serviceLocation = serviceLocation;
    }

    /**
     * @return the practitionerParticipations
     */
    public Set getPractitionerParticipations()
    {
        return this.practitionerParticipations;
    }

    /**
     * @param practitionerParticipations
     *            the practitionerParticipations to set
     */
    public void setPractitionerParticipations(Set<PractitionerParticipation> practitionerParticipations)
    {
        // Replaces the set without calling addLabOrder on its elements, so only participations
        // added through addPractitionerParticipation are told about this order.
        this.practitionerParticipations = practitionerParticipations;
    }

    /**
     * Calls the participation's addLabOrder with this before storing it.
     */
    public void addPractitionerParticipation(PractitionerParticipation practitionerParticipation)
    {
        practitionerParticipation.addLabOrder(this);
        this.practitionerParticipations.add(practitionerParticipation);
    }

    /**
     * @return the labTestOrder
     */
    public LabTestOrder getLabTestOrder()
    {
        return this.labTestOrder;
    }

    /**
     * @param labTestOrder
     *            the labTestOrder to set
     */
    public void setLabTestOrder(LabTestOrder labTestOrder)
    {
        this.labTestOrder = labTestOrder;
    }

    @Override
	public String toString()
    {
        return BeanHelper.objectToString(this);
    }

    public Date getLastUpdateDate()
    {
        return this.lastUpdateDate;
    }
    /**
     * Private, so the last update date can be set only from within this class or by reflection.
     */
    @SuppressWarnings("unused")
	private void setLastUpdateDate(Date lastUpdateDate)
    {
        this.lastUpdateDate = lastUpdateDate;
    }

    public CodedValue getEnterersLocationFacility()
    {
        return this.enterersLocationFacility;
    }

    public void setEnterersLocationFacility(CodedValue enterersLocationFacility)
    {
        this.enterersLocationFacility = enterersLocationFacility;
    }

    /**
     * @return the enterersLocationPointOfCare
     */
    public String getEnterersLocationPointOfCare()
    {
        return this.enterersLocationPointOfCare;
    }

    /**
     * @param enterersLocationPointOfCare
     *            the enterersLocationPointOfCare to set
     */
    public void setEnterersLocationPointOfCare(String enterersLocationPointOfCare)
    {
        // Stored as given; an empty string stays empty here.
        this.enterersLocationPointOfCare = enterersLocationPointOfCare;
    }

    public CodedValue getRequestType()
    {
        return this.requestType;
    }

    public void setRequestType(CodedValue requestType)
    {
        this.requestType = requestType;
    }

    public CodedValue getEnterersLocationPersonLocationType()
    {
        return this.enterersLocationPersonLocationType;
    }

    public void setEnterersLocationPersonLocationType(CodedValue enterersLocationPersonLocationType)
    {
        this.enterersLocationPersonLocationType = enterersLocationPersonLocationType;
    }

}
