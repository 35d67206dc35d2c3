package gov.va.med.hds.hdr.busobj.vhim.common;

import gov.ixlavia.common.util.BeanHelper;
import gov.va.med.hds.hdr.common.hibernate.Persistable;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a race code of a patient visit.
 */
public class Race implements Serializable, Persistable 
{

	/**
	 * Hibernate identifier.
	 */
	private Long id;
	
	/**
	 * Race code.
	 */
	private CodedValue race;

	/**
	 * Set by PatientVisit.addRace when this race is added to a visit.
	 */
	private PatientVisit patientVisit;
	
	/**
	 * Last update date.
	 */
	private Date lastUpdateDate;
	
	/**
	 * Constructor.
	 */
	public Race()
	{
	}

	/**
	 * @return Hibernate generated identifier.
	 */
	public Long getId()
	{
		return id;
	}

	/**
	 * Set Hibernate generated id.
	 */
	private void setId(Long id)
	{
		this.id = id;
	}

	/**
	 * @return Race code.
	 */
	public CodedValue getRace()
	{
		return race;
	}

	/**
	 * Set the race code.
	 */
	public void setRace(CodedValue race)
	{
		this.race = race;
	}

	/**
	 * @return Last time this object was updated (saved).
	 */
	public Date getLastUpdateDate()
	{
		return this.lastUpdateDate;
	}

	/**
	 * Set the last time this object was saved.
	 */
	public void setLastUpdateDate(Date lastUpdateDate)
	{
		this.lastUpdateDate = lastUpdateDate;
	}

	/**
	 * Return a simple string representation.
	 */
	public String toString()
	{
		return BeanHelper.objectToString(this);
	}

	/**
	 * Return a map of property names for natural id.
	 */
	public Map getNaturalId()
	{
		// Returns null when no race code is set. Otherwise it returns a map keyed "race.code",
		// whose value may itself be null when the coded value has no code.
		Map naturalId = null;
		if (race != null)
		{
			naturalId = new HashMap();
			naturalId.put("race.code", race.getCode());
		}
		return naturalId;
	}
	

	
	/**
	 * @return the patientVisit
	 */
	public PatientVisit getPatientVisit()
	{
		return patientVisit;
	}

	/**
	 * @param patientVisit the patientVisit to set
	 */
	public void setPatientVisit(PatientVisit patientVisit)
	{
		this.patientVisit = patientVisit;
	}

}
