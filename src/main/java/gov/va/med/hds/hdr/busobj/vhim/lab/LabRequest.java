/*
 * Holds one lab request as a persistable bean. It keeps the test procedure code, priority and
 * danger notes, links to its LabTest and SpecimenCollection, and sets of specimen samples, test
 * results and practitioner participations. Each set is filled through an add method that links the
 * child back to this request before storing it; the set setters are private. Priority is the only
 * string field, and an empty priority is stored as null.
 */
package gov.va.med.hds.hdr.busobj.vhim.lab;

import gov.ixlavia.common.util.BeanHelper;
import gov.va.med.hds.hdr.busobj.vhim.common.CodedValue;
import gov.va.med.hds.hdr.busobj.vhim.common.PractitionerParticipation;
import gov.va.med.hds.hdr.common.hibernate.Persistable;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class LabRequest implements Serializable, Persistable
{
    private Long id;
    private LabTest labTest;
    private CodedValue testProcedureCode;
    private String priority;
    private CodedValue dangerNotes;
    private SpecimenCollection specimenCollection;
    /**
     * All three sets start as LinkedHashSet, keeping insertion order and holding equal elements
     * once.
     */
    private Set<SpecimenSample> specimenSamples = new LinkedHashSet<SpecimenSample>();
    private Set<TestResult> testResults = new LinkedHashSet<TestResult>();
    private Set<PractitionerParticipation> practitionerParticipations = new LinkedHashSet<PractitionerParticipation>();
    private Date lastUpdateDate;

    public Long getId()
    {
        return this.id;
    }

    private void setId(Long theId)
    {
        this.id = theId;
    }

    /**
     * Returns the live set; results added through it skip the setLabRequest link that
     * addTestResult makes.
     */
    public Set getTestResults()
    {
        return this.testResults;
    }

    private void setTestResults(Set<TestResult> labRequestResults)
    {
        this.testResults = labRequestResults;
    }

    /**
     * Sets this request on the result first, so a null result throws NullPointerException before
     * the set changes.
     */
    public void addTestResult(TestResult testResult)
    {
        testResult.setLabRequest(this);
        this.testResults.add(testResult);
    }

    public Set getPractitionerParticipations()
    {
        return this.practitionerParticipations;
    }

    private void setPractitionerParticipations(Set<PractitionerParticipation> practitionerParticipants)
    {
        this.practitionerParticipations = practitionerParticipants;
    }

    /**
     * Calls the participation's addLabRequest with this before storing it, the same order as the
     * other add methods.
     */
    public void addPractitionerParticipation(PractitionerParticipation practitionerParticipant)
    {
        practitionerParticipant.addLabRequest(this);
        this.practitionerParticipations.add(practitionerParticipant);
    }

    public Set getSpecimenSamples()
    {
        return this.specimenSamples;
    }
    private void setSpecimenSamples(Set<SpecimenSample> specimenSamples)
    {
        this.specimenSamples = specimenSamples;
    }
    /**
     * Links the sample back to this request through setLabRequest, then adds it.
     */
    public void addSpecimenSample(SpecimenSample specimenSample)
    {
        specimenSample.setLabRequest(this);
        this.specimenSamples.add(specimenSample);
    }

    public CodedValue getTestProcedureCode()
    {
        return this.testProcedureCode;
    }
    public void setTestProcedureCode(CodedValue testProcedureCode)
    {
        this.testProcedureCode = testProcedureCode;
    }

    /**
     * @return the priority
     */
    public String getPriority()
    {
        return this.priority;
    }

    /**
     * @param priority
     *            the priority to set
     */
    public void setPriority(String priority)
    {
        // An empty priority is stored as null, so absent and blank priorities look the same.
        this.priority = (priority == null || priority.length() == 0) ? null : priority;
    }

    public CodedValue getDangerNotes()
    {
        return this.dangerNotes;
    }

    public void setDangerNotes(CodedValue dangerNotes)
    {
        this.dangerNotes = dangerNotes;
    }

    /**
     * @return the labTest
     */
    public LabTest getLabTest()
    {
        return this.labTest;
    }

    /**
     * Sets only this side of the link; the LabTest is not told about the request.
     */
    public void setLabTest(LabTest labTest)
    {
        this.labTest = labTest;
    }

    /**
     * @return the specimenCollection
     */
    public SpecimenCollection getSpecimenCollection()
    {
        return this.specimenCollection;
    }

    /**
     * @param specimenCollection
     *            the specimenCollection to set
     */
    public void setSpecimenCollection(SpecimenCollection specimenCollection)
    {
        this.specimenCollection = specimenCollection;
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

    private void setLastUpdateDate(Date lastUpdateDate)
    {
        this.lastUpdateDate = lastUpdateDate;
    }

}
