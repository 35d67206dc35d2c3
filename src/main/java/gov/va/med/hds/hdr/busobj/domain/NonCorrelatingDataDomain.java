/*
 * Provides a data domain that keeps patient identifiers as given and does no correlation.
 * Observation collection hands the caller's identifier unchanged to the inherited collect.
 * Correlation calls do nothing, and the ADT link, update and unlink calls report success without
 * touching any data.
 */
package gov.va.med.hds.hdr.busobj.domain;

import gov.va.med.hds.hdr.busobj.patient.Patient;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.busobj.patient.PatientRecord;
import gov.va.med.hds.hdr.common.adapter.AdapterFactory;
import gov.va.med.hds.hdr.common.util.ExceptionList;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Implementation of DataDomain for a given domain
 * 
 *
 */
public class NonCorrelatingDataDomain extends AbstractDataDomain 
{
	/**
	 * This single-String constructor is the one DataDomainLocator looks up by reflection, passing
	 * the configured id as the name; AbstractDataDomain rejects a null name.
	 */
	public NonCorrelatingDataDomain( String name )
	{
		super( name );
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.busobj.domain.DataDomain#correlatePatientAsync(gov.va.med.hds.hdr.busobj.patient.Patient)
	 */
	public void correlatePatientAsync(Patient patient) throws Exception 
	{
		// no-op
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.busobj.domain.DataDomain#resolveIds(gov.va.med.hds.hdr.busobj.patient.PatientIdentifier)
	 */
	public PatientIdentifier[] resolveIds(PatientIdentifier id) 
	{
		// we don't do any patient identifier resolution
		return new PatientIdentifier[]{ id };
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.busobj.domain.DataDomain#correlatePatient(gov.va.med.hds.hdr.busobj.patient.Patient)
	 */
	public void correlatePatient(Patient patient) throws Exception 
	{
		// no-op
	}

	/**
	 * Because resolveIds returns only the given id, collect starts exactly one worker thread, and
	 * it waits for that thread before returning.
	 */
	public Collection<Object> collectObservations( 
			PatientIdentifier id, String template, String rangeStart, String rangeEnd, String requestingFacility,
			AdapterFactory adapterFactory, ExceptionList exceptionList)
			throws Exception 
	{
		// A new list per call keeps results from separate requests apart, since the worker thread
		// adds to whatever collection it is given.
		Collection<Object> c = new ArrayList<Object>();
		// Failures inside getObservations go to exceptionList rather than being thrown, so an
		// empty list can still come back; errors before the thread starts are rethrown as
		// IMSException.
		collect( c, id, template, rangeStart, rangeEnd, requestingFacility, adapterFactory, exceptionList );
		return c;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.busobj.domain.DataDomain#doAdtLink(gov.va.med.hds.hdr.busobj.patient.PatientRecord, gov.va.med.hds.hdr.busobj.patient.PatientRecord, java.lang.String)
	 */
	public boolean doAdtLink(PatientRecord fromPatient, PatientRecord toPatient,
			String originatingDomain) throws Exception 
	{
		//  no-op
		return true;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.busobj.domain.DataDomain#updateADT(gov.va.med.hds.hdr.busobj.patient.PatientRecord, java.lang.String, java.lang.String)
	 */
	public boolean updateADT(PatientRecord updatePatient, String domainId,
			String originatingDomain) throws Exception 
	{
		//  no-op
		return true;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.busobj.domain.DataDomain#doAdtUnlink(gov.va.med.hds.hdr.busobj.patient.PatientRecord, gov.va.med.hds.hdr.busobj.patient.PatientRecord, java.lang.String)
	 */
	public boolean doAdtUnlink(PatientRecord toPatient,
			PatientRecord mrgPatient, String originatingDomain)
			throws Exception {
		// no-op
		return true;
	}
}
