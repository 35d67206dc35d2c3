package gov.va.med.hds.hdr.busobj.domain;

import gov.va.med.hds.hdr.busobj.patient.Patient;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.busobj.patient.PatientRecord;
import gov.va.med.hds.hdr.common.adapter.AdapterFactory;
import gov.va.med.hds.hdr.common.util.ExceptionList;

import java.util.Collection;

/**
 * Contract for a data domain: observation collection, patient correlation, identifier resolution,
 * and ADT link, update and unlink. DataDomainLocator builds one instance per configured domain. In
 * AbstractDataDomain, every identifier returned by resolveIds gets its own collection thread.
 */
public interface DataDomain
{
	/**
	 * Perform a collection of observations based on the PatientIdentifier
	 * of the current application that is passed in.  The PatientIdentifier
	 * must generally be resolved to the PatientIdentifier format of the 
	 * underlying repository system before performing data collection.
	 * 
	 * @param id The PatientIdentifier to use in data collection
	 * @param template The name of the template indicating the data collection
	 * to perform.
	 * @param rangeStart Beginning of date range to use for the data collection
	 * @param rangeEnd End of date range to use for the data collection
	 * @param requestingFacility The facility requesting the data
	 * @param adapterFactory The adapter factory used to transform the 
	 * collected data
	 * @param exceptionList exceptionList If an exception is thrown, its 
	 * cause will be added to this exception list for debugging purposes.
	 * 
	 * @return Collection
	 * @throws Exception
	 */
	public Collection<Object> collectObservations( 
			PatientIdentifier id, 
			String template, 
			String rangeStart,
			String rangeEnd,
			String requestingFacility,
			AdapterFactory adapterFactory,
			ExceptionList exceptionList ) throws Exception;
	
	/**
	 * Perform correlation of the Patient if its correlation status is 0.
	 * This method MUST perform either a doAdd(), doMerge, or noUpdate().
	 * A correlation status of 0 should ONLY happen when the Patient was first
	 * constructed, and this is the only opportunity to associate existing 
	 * patient identifier records with the system of record.
	 * 
	 * @param patient Patient object to correlate identifiers for.
	 * 
	 * @throws Exception
	 */
	public void correlatePatient( Patient patient ) 
	throws Exception;
	
	/**
	 * Asynchronous counterpart of correlatePatient. NonCorrelatingDataDomain implements both as
	 * no-ops and declares the same checked Exception.
	 */
	public void correlatePatientAsync( Patient patient ) throws Exception;

	/**
	 * Given a patient identifier, this method must retrieve and return the 
	 * PatientIdentifier record of the underlying repository system.  
	 * The PatientIdentifier returned by this method must always be the 
	 * most up-to-date PatientIdentifier (may have been replaced since).
	 * 
	 * @param id The identifier to use for identifier resolution.
	 * @return The PatientIdentifier record in the repository system
	 * @throws Exception
	 */
	public PatientIdentifier[] resolveIds( PatientIdentifier id ) 
	throws Exception;

	/**
	 * @return The name of the domain
	 */
	public String getName();
	
	/**
	 * perform a merge of two patient Records and update domain global storage
	 * 
	 * @param toPatient the patient identifier to be merged into
	 * @param fromPatient the patient identifier to get merged
	 * @param originatingDomain the name of the originating domain
	 * @return status True if process is successfull else otherwise
	 */
	public boolean doAdtLink( PatientRecord fromPatient, 
			                  PatientRecord toPatient, 
			                  String originatingDomain) throws Exception;

	/**
	 * performs adt update on given patient Record
	 * 
	 * @param updatePatient the patient object to perform update on
	 * @param patientIdXML the ITS xml message describing the patient object
	 * @param originatingDomain the originating domain.
	 * @return status True if process is successfull else otherwise
	 */
	public boolean updateADT( PatientRecord updatePatient, 
			                  String patientIdXML, 
			                  String originatingDomain) throws Exception;

	/**
	 * The parameters are ordered (toPatient, fromPatient), the reverse of doAdtLink's
	 * (fromPatient, toPatient). Callers and implementations must keep each method's own order, or
	 * the link is undone in the wrong direction.
	 */
	public boolean doAdtUnlink( PatientRecord toPatient, 
						        PatientRecord fromPatient, 
						        String originatingDomain) throws Exception;
}
