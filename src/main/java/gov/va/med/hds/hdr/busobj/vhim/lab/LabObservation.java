/*
 * Holds one lab observation as a persistable bean. It keeps coded characteristic, analyte,
 * interpretation, unit and result type values, a free-text result, and a start time stored as a
 * Double. The reference range is kept both as the raw string and as two parsed Doubles. Most
 * string setters store an empty string as null, and setReferenceRange also fills the numerator and
 * denominator. Notes and practitioner participations are added through add methods that link the
 * child back to this observation before storing it, and the id and last update date have only
 * private setters.
 */
package gov.va.med.hds.hdr.busobj.vhim.lab;

import gov.ixlavia.common.util.BeanHelper;
import gov.ixlavia.common.util.DateTimeUtility;
import gov.va.med.hds.hdr.busobj.vhim.common.CodedValue;
import gov.va.med.hds.hdr.busobj.vhim.common.Note;
import gov.va.med.hds.hdr.busobj.vhim.common.PractitionerParticipation;
import gov.va.med.hds.hdr.common.hibernate.Persistable;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class LabObservation implements Serializable, Persistable
{
    private Long id;
    private String resultsIdentifier;
    private TestResult testResult;
    /**
     * Either set directly as a Double or produced from a string by DateTimeUtility.isoTime2Double.
     */
    private Double observationStartDate;
    private CodedValue characteristicObserved;
    private String alternateCharacteristicObserved;
    private CodedValue analyte;
    private String referenceRange;
    /**
     * After setReferenceRange, this holds the part of referenceRange before the first dash, and
     * referenceRangeDenominator holds the part after it.
     */
    private Double referenceRangeNumerator;
    private Double referenceRangeDenominator;
    private CodedValue interpretation;
    private CodedValue resultType;
    private String textResult;
    private CodedValue unitOfMeasure;
    /**
     * Both sets start as LinkedHashSet, so iteration follows insertion order and equal elements
     * are stored once, until a private setter replaces them.
     */
    private Set<Note> notes = new LinkedHashSet<Note>();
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

    public CodedValue getCharacteristicObserved()
    {
        return this.characteristicObserved;
    }

    public void setCharacteristicObserved(CodedValue characteristicObserved)
    {
        this.characteristicObserved = characteristicObserved;
    }

    public String getAlternateCharacteristicObserved()
    {
        return this.alternateCharacteristicObserved;
    }

    public void setAlternateCharacteristicObserved(String alternateCharacteristicObserved)
    {
        this.alternateCharacteristicObserved = alternateCharacteristicObserved;
    }

    public CodedValue getAnalyte()
    {
        return this.analyte;
    }

    public void setAnalyte(CodedValue analyte)
    {
        this.analyte = analyte;
    }

    public CodedValue getInterpretation()
    {
        return this.interpretation;
    }

    public void setInterpretation(CodedValue interpretation)
    {
        this.interpretation = interpretation;
    }

    public Set getPractitionerParticipations()
    {
        return this.practitionerParticipations;
    }

    private void setPractitionerParticipations(Set<PractitionerParticipation> labObservationPractitionerParticipants)
    {
        this.practitionerParticipations = labObservationPractitionerParticipants;
    }

    /**
     * Calls the participation's addLabObservation with this before storing it; a null argument
     * throws NullPointerException before the set changes.
     */
    public void addPractitionerParticipation(PractitionerParticipation practitionerParticipation)
    {
        practitionerParticipation.addLabObservation(this);
        this.practitionerParticipations.add(practitionerParticipation);
    }

    public Double getObservationStartDate()
    {
        return this.observationStartDate;
    }

    public void setObservationStartDate(Double observationStartDate)
    {
        this.observationStartDate = observationStartDate;
    }

    /**
     * Null or empty becomes null; any other string is converted by DateTimeUtility.isoTime2Double.
     */
    public void setObservationStartDate(String observationStartDate)
    {
        this.observationStartDate =
            (observationStartDate == null || (observationStartDate.length() == 0)) ? null
                : DateTimeUtility.isoTime2Double(observationStartDate);
    }

    public Double getReferenceRangeDenominator()
    {
        return this.referenceRangeDenominator;
    }

    public void setReferenceRangeDenominator(Double referenceRangeDenominator)
    {
        this.referenceRangeDenominator = referenceRangeDenominator;
    }

    /**
     * Null or empty becomes null. Other text is parsed by new Double, which trims surrounding
     * whitespace and throws NumberFormatException on text such as "<5". setReferenceRange relies
     * on that exception, and the String form of setReferenceRangeNumerator follows the same rules.
     */
    public void setReferenceRangeDenominator(String referenceRangeDenominator)
    {
        this.referenceRangeDenominator =
            (referenceRangeDenominator == null || referenceRangeDenominator.length() == 0) ? null : new Double(
                referenceRangeDenominator);
    }

    public Double getReferenceRangeNumerator()
    {
        return this.referenceRangeNumerator;
    }

    public void setReferenceRangeNumerator(Double referenceRangeNumerator)
    {
        this.referenceRangeNumerator = referenceRangeNumerator;
    }

    public void setReferenceRangeNumerator(String referenceRangeNumerator)
    {
        this.referenceRangeNumerator =
            (referenceRangeNumerator == null || referenceRangeNumerator.length() == 0) ? null : new Double(
                referenceRangeNumerator);
    }

    public String getTextResult()
    {
        return this.textResult;
    }

    public void setTextResult(String textResult)
    {
        // Empty text is stored as null, the same as no text.
        this.textResult = (textResult == null || textResult.length() == 0) ? null : textResult;
    }

    public String getReferenceRange()
    {
        return this.referenceRange;
    }

    /**
     * Keeps the raw string and splits it on "-". "3.5-10.2" gives numerator 3.5 and denominator
     * 10.2. "5" or "5-" gives 5.0 and 0.0, since split drops trailing empty parts. "-5" gives an
     * empty first part, so numerator null and denominator 5.0. "1-2-3" uses only 1 and 2. Null or
     * empty clears the string but leaves the parsed numbers as they were.
     */
    public void setReferenceRange(String referenceRange)
    {
        this.referenceRange = (referenceRange == null || referenceRange.length() == 0) ? null : referenceRange;
        if (this.referenceRange != null)
        {
            String[] split = this.referenceRange.split("-");
            try
            {
                setReferenceRangeNumerator(split[0]);
                setReferenceRangeDenominator((split.length > 1) ? split[1] : "0");
            }
            catch (NumberFormatException e)
            {
                // The numerator may already be set when the denominator fails, so both are reset
                // while the raw string stays. The casts are needed because a bare null would be
                // ambiguous between the String and Double overloads.
                setReferenceRangeNumerator((Double)null);
                setReferenceRangeDenominator((Double)null);
            }
        }
    }

    public CodedValue getUnitOfMeasure()
    {
        return this.unitOfMeasure;
    }

    public void setUnitOfMeasure(CodedValue unitOfMeasure)
    {
        this.unitOfMeasure = unitOfMeasure;
    }

    public CodedValue getResultType()
    {
        return this.resultType;
    }

    public void setResultType(CodedValue resultType)
    {
        this.resultType = resultType;
    }

    /**
     * Returns the live set, so notes added through it skip the back-link that addNote sets.
     */
    public Set getNotes()
    {
        return this.notes;
    }

    @SuppressWarnings("unused")
	private void setNotes(Set<Note> notes)
    {
        this.notes = notes;
    }

    /**
     * Sets this observation on the note before adding it; a null note throws NullPointerException
     * before the set changes.
     */
    public void addNote(Note note)
    {
        note.setLabObservation(this);
        this.notes.add(note);
    }

    public TestResult getTestResult()
    {
        return testResult;
    }

    public void setTestResult(TestResult testResult)
    {
        this.testResult = testResult;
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

    /**
	 * @return the resultsIdentifier
	 */
	public String getResultsIdentifier() {
		return resultsIdentifier;
	}

	/**
	 * @param resultExternalId the resultsIdentifier to set
	 */
	public void setResultsIdentifier(String resultExternalId) {
		// Empty identifiers are stored as null.
		this.resultsIdentifier = (resultExternalId == null || resultExternalId.length() == 0) ? null : resultExternalId;
	}
}
