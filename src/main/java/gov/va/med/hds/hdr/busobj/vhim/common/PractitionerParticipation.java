/*
 * Models a participating person, identified by vpid and described by name parts and a type, and
 * links that person to sets of lab observations, lab orders, lab requests, test results and notes.
 * getNaturalId exposes vpid as the natural key. lastUpdateDate doubles as the version value
 * through getVersion and setVersion. Each collection is an insertion-ordered LinkedHashSet
 * returned directly by its getter, so callers see and change the live set. Only addNote sets a
 * back-reference on the added object; the other add methods just insert into their set.
 */
package gov.va.med.hds.hdr.busobj.vhim.common;

import gov.ixlavia.common.util.BeanHelper;
import gov.va.med.hds.hdr.busobj.vhim.lab.LabObservation;
import gov.va.med.hds.hdr.busobj.vhim.lab.LabOrder;
import gov.va.med.hds.hdr.busobj.vhim.lab.LabRequest;
import gov.va.med.hds.hdr.busobj.vhim.lab.TestResult;
import gov.va.med.hds.hdr.common.hibernate.Persistable;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Represents the performing person and the lab observations, orders,
 * requests, test results and notes associated with that person.
 * 
 */
public class PractitionerParticipation implements Serializable, Persistable
	{

	private Long id;

	private Set<LabObservation> labObservations = new LinkedHashSet<LabObservation>();

	private Set<TestResult> testResults = new LinkedHashSet<TestResult>();
	
	private Set<LabRequest> labRequests = new LinkedHashSet<LabRequest>();

	private Set<LabOrder> labOrders = new LinkedHashSet<LabOrder>();
	
	// This is the "Unique identifier for the person"
	private String vpid;

	private String familyName;

	private String givenName;

	// Suffix of the person's name
	private String suffix;

	// Prefix, e.g. Dr.
	private String prefix;

	// Title of the person's name
	private String title;

	private String simpleName;
	
	// Description of the person performing the procedure.
	private String type;

	private Set<Note> notes = new LinkedHashSet<Note>();

	private Date lastUpdateDate;

	/**
	 * Creates a new practitioner participation instance.
	 */
	public PractitionerParticipation()
		{
		}

	
	/**
	 * Return a map of property names for natural id, or null when there is no vpid.
	 */
	public Map getNaturalId()
		{
		// Returns null rather than an empty map when vpid is null or empty. Otherwise it returns a
		// one-entry Hashtable keyed by the property name, so vpid "123" gives {vpid=123}.
		Map naturalId = null;
		
		String vpid = getVpid();
		
		if (null != vpid && 0 < vpid.length())
			{
			naturalId = new Hashtable(1);
			naturalId.put("vpid", vpid);
			}
		return naturalId;
		}

	public Object getVersion()
		{
		return getLastUpdateDate();
		}

	public void setVersion(Object version)
		{
		// The cast makes any non-Date argument throw ClassCastException, while null clears the
		// date. This is the only route inside the class to the private setLastUpdateDate.
		setLastUpdateDate((Date) version);
		}

	/**
	 * Hibernate managed identifier.
	 */
	public Long getId()
		{
		return id;
		}

	/**
	 * Hibernate managed identifier.
	 */
	private void setId(Long id)
		{
		this.id = id;
		}

	/**
	 * Responsible person's identifier.
	 */
	public String getVpid()
		{
		return vpid;
		}

	/**
	 * Responsible person's identifier.
	 */
	public void setVpid(String vpid)
		{
		// vpid and the name-part setters store empty strings as null, so a vpid set here never
		// reaches getNaturalId as an empty string.
		this.vpid = ((null == vpid) || (0 == vpid.length())) ? null : vpid;
		}

	/**
	 * Responsible person's family name.
	 */
	public String getFamilyName()
		{
		return familyName;
		}

	/**
	 * Responsible person's family name.
	 */
	public void setFamilyName(String familyName)
		{
		this.familyName = ((null == familyName) || (0 == familyName.length())) ? null : familyName;
		}

	/**
	 * @return Responsible person's given name.
	 */
	public String getGivenName()
		{
		return givenName;
		}

	/**
	 * Responsible person's given name.
	 */
	public void setGivenName(String givenName)
		{
		this.givenName = ((null == givenName) || (0 == givenName.length())) ? null : givenName;
		}

	public String getPrefix()
		{
		return prefix;
		}

	public void setPrefix(String prefix)
		{
		this.prefix = ((null == prefix) || (0 == prefix.length())) ? null : prefix;
		}

	public String getSuffix()
		{
		return suffix;
		}

	public void setSuffix(String suffix)
		{
		this.suffix = ((null == suffix) || (0 == suffix.length())) ? null : suffix;
		}

	public String getTitle()
		{
		return title;
		}

	public void setTitle(String title)
		{
		this.title = ((null == title) || (0 == title.length())) ? null : title;
		}

	public String getType()
		{
		return type;
		}

	public void setType(String type)
		{
		// Unlike the name-part setters, type and simpleName keep an empty string as given.
		this.type = type;
		}	
	
	/**
	 * @return Simple name.
	 */
	public String getSimpleName()
		{
		return this.simpleName;
		}

	/**
	 * Set the simple name.
	 */
	public void setSimpleName(String simpleName)
		{
		this.simpleName = simpleName;
		}

	public Set getNotes()
		{
		return notes;
		}

	public void setNotes(Set<Note> notes)
		{
		// The given set replaces the current one rather than being copied. Passing null makes a
		// later addNote throw NullPointerException, and the other collection setters behave the
		// same way.
		this.notes = notes;
		}

	public void addNote(Note note)
		{
		// Note declares no equals of its own, so the set keeps every distinct Note instance, even
		// notes with identical content.
		note.setPractitionerParticipation(this);
		notes.add(note);
		}

	public Set getLabObservations()
		{
		return labObservations;
		}

	public void setLabObservations(Set<LabObservation> labObservations)
		{
		this.labObservations = labObservations;
		}

	public void addLabObservation(LabObservation labObservation)
		{
		// No back-reference is set on the observation, and an element equal to one already present
		// is not added again.
		labObservations.add(labObservation);
		}

	public boolean removeLabObservation(LabObservation labObservation)
		{
		// The null check lets removal return false after a setter has installed null, a case in
		// which the add methods would throw; the other three remove methods use the same guard.
		if (labObservations != null)
			{
			return labObservations.remove(labObservation);
			}
		return false;
		}

	public Set getLabOrders()
		{
		return labOrders;
		}

	public void setLabOrders(Set<LabOrder> labOrders)
		{
		this.labOrders = labOrders;
		}

	public void addLabOrder(LabOrder labOrder)
		{
		labOrders.add(labOrder);
		}

	public boolean removeLabOrder(LabOrder labOrder)
		{
		if (labOrders != null)
			{
			return labOrders.remove(labOrder);
			}
		return false;
		}

	public Set getLabRequests()
	{
		return labRequests;
	}

	public void setLabRequests(Set<LabRequest> labRequests)
	{
		this.labRequests = labRequests;
	}

	public void addLabRequest(LabRequest labRequest)
	{
		labRequests.add(labRequest);
	}

    public boolean removeLabRequest(LabRequest labRequest){
    	if( labRequests != null ){
    		return labRequests.remove( labRequest);
    	}
    	return false;
    }

	public Set getTestResults()
		{
		return testResults;
		}

	public void setTestResults(Set<TestResult> testResults)
		{
		this.testResults = testResults;
		}

	public void addTestResult(TestResult testResult)
		{
		testResults.add(testResult);
		}

	public boolean removeTestResult(TestResult testResult)
		{
		if (testResults != null)
			{
			return testResults.remove(testResult);
			}
		return false;
		}

	/**
	 * @return Simple string representation of this
	 */
	public String toString()
		{
		return BeanHelper.objectToString(this);
		}

	public Date getLastUpdateDate()
		{
		return lastUpdateDate;
		}

	private void setLastUpdateDate(Date lastUpdateDate)
		{
		this.lastUpdateDate = lastUpdateDate;
		}
	}
