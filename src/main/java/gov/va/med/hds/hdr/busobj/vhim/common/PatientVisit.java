package gov.va.med.hds.hdr.busobj.vhim.common;

import gov.ixlavia.common.util.BeanHelper;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.busobj.vhim.lab.LabTest;
import gov.va.med.hds.hdr.common.hibernate.Persistable;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Represents patient visit data associated with a lab test.
 * 
 * 
 */
public class PatientVisit implements Serializable, Persistable
	{

	private Long id;

	private String visitId;

	private CodedValue patientClass;

	// Location
	private String location;

	private PatientIdentifier patientId;

	private String pidType;
	
	private CodedValue maritalStatus;
	
	private CodedValue sex;
	
	/**
	 * Insertion-ordered set. addRace keeps the same instance from being added twice.
	 */
	private Set<Race> races = new LinkedHashSet<Race>();

	private LabTest labTest;

	private Date lastUpdateDate;

	/**
	 * Constructor.
	 */
	public PatientVisit()
		{
		}

	/** 
	 * @return Patient class
	 */
	public CodedValue getPatientClass()
		{
		return this.patientClass;
		}

	/** 
	 * Set the patient's class
	 */
	public void setPatientClass(CodedValue patientClass)
		{
		this.patientClass = patientClass;
		}

	public String getLocation()
		{
		return this.location;
		}

	public void setLocation(String location)
		{
		// Stored as given; unlike pidType, an empty string is kept.
		this.location = location;
		}

	public String getVisitId()
		{
		return this.visitId;
		}

	public void setVisitId(String visitId)
		{
		this.visitId = visitId;
		}

	/**
	 * @return Hibernate generated id
	 */
	public Long getId()
		{
		return this.id;
		}

	/**
	 * @return Last update date
	 */
	public Date getLastUpdateDate()
		{
		return lastUpdateDate;
		}

	/**
	 * Set the last time this object was saved.
	 */
	private void setLastUpdateDate(Date lastUpdateDate)
		{
		this.lastUpdateDate = lastUpdateDate;
		}

	/**
	 * The last update date doubles as the version value.
	 */
	public Object getVersion()
		{
		return getLastUpdateDate();
		}

	/**
	 * Set Hibernate generated id
	 */
	private void setId(Long id)
		{
		this.id = id;
		}

	/**
	 * @return Marital status
	 */
	public CodedValue getMaritalStatus()
		{
		return this.maritalStatus;
		}

	/**
	 * Set the patient's marital status
	 */
	public void setMaritalStatus(CodedValue maritalStatus)
		{
		this.maritalStatus = maritalStatus;
		}

	/**
	 * @return Unique identifier for the patient
	 */
	public PatientIdentifier getPatientId()
		{
		return this.patientId;
		}

	/**
	 * Set the unique identifier for the patient.
	 */
	public void setPatientId(PatientIdentifier patientId)
		{
		this.patientId = patientId;
		}


	/**
	 * @return set of races for the patient.
	 */
	public Set getRaces()
		{
		return races;
		}

	/**
	 * Hibernate internal method.
	 */
	private void setRaces(Set<Race> races)
		{
		this.races = races;
		}

	/**
	 * Add a race, skipping races already in the set.
	 */
	public void addRace(Race race)
		{
		// Race does not override equals, so contains only matches the same instance, and a second
		// Race with the same code is still added. The back-reference is set only when the race is
		// actually added.
		if (!races.contains(race))
			{
			races.add(race);
			race.setPatientVisit(this);
			}
		}

	/**
	 * @return Corresponding lab test.
	 */
	public LabTest getLabTest()
		{
		return labTest;
		}

	/**
	 * Set the corresponding lab test.
	 */
	public void setLabTest(LabTest labTest)
		{
		this.labTest = labTest;
		}

	/**
	 * Return a simple string representation.
	 */
	public String toString()
		{
		return BeanHelper.objectToString(this);
		}

	/**
	 * Gets the type of the patient identifier.
	 */
	public String getPidType()
		{
		return pidType;
		}


	public void setPidType(String s)
		{
		// Empty input is stored as null.
		this.pidType = (null == s || 0 == s.length()) ? null : s;
		}

	
	/**
	 * @return the sex
	 */
	public CodedValue getSex()
	{
		return sex;
	}

	/**
	 * @param sex the sex to set
	 */
	public void setSex(CodedValue sex)
	{
		this.sex = sex;
	}

	}
