/*
 * Declares the persistence operations on patient identifiers and records, taking
 * PatientIdentifier, Patient, PatientRecord, string ids or numeric correlated ids. Every method
 * can fail with DataAccessException. Every method except linkFromTo takes a domain or aa string
 * alongside its other arguments.
 */
package gov.va.med.hds.hdr.service.dao;

import gov.va.med.hds.hdr.busobj.patient.Patient;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.busobj.patient.PatientRecord;

public interface PatientDAO 
{
    /**
     * Returns a single identifier, while getLocalIds takes the same arguments and returns an
     * array.
     */
    public PatientIdentifier getCorreledId(PatientIdentifier pid, String toDomain)
	throws DataAccessException; 
    public PatientIdentifier findCorrelatedIdForPatient(
			Patient inputPatient, String aa)
	throws DataAccessException; 
    public PatientIdentifier createCorrelatedId(String aa)
	throws DataAccessException; 
    public PatientIdentifier[] getLocalIds(PatientIdentifier pid, String toDomain)
	throws DataAccessException;
    /**
     * Takes a boxed Long, as moveIdentifiers and deleteIdentifiers do, while
     * updateIdentifierStatus and moveLocalIdentifier take a primitive long for the correlated id.
     */
    public  PatientIdentifier[] findIdsByCorrelatedId(
			Long correlatedId, String aa)
    throws DataAccessException;
    public  PatientIdentifier[] getLocalIdsForDomain(
			PatientIdentifier pid, String fromDomain,
			String toDomain)
    throws DataAccessException;
    public void  storePatientDemographics(
			Patient inputPatient, String aa)
    throws DataAccessException; 
    /**
     * Overloaded below with a Patient as the sender in place of a PatientIdentifier; both take the
     * same second identifier and target domain.
     */
    public void  storeDomainIdentifier(PatientIdentifier sendingPid, 
			PatientIdentifier int_pid, String toDomain)
    throws DataAccessException; 
    public void  storeDomainIdentifier(Patient sendingPatient, 
			PatientIdentifier int_pid, String toDomain)
    throws DataAccessException; 
	/**
	 * Returns a primitive long, so an implementation cannot signal a missing result with null; the
	 * same holds for getNextCorrelatedId.
	 */
	public long  findCorrelatedIdByPatientId(PatientIdentifier pid,
												 String domain)
    throws DataAccessException; 
    public  PatientIdentifier findNationalIdByPatientId(
			PatientIdentifier pid, String domain)
    throws DataAccessException; 

    public long getNextCorrelatedId(String domain)
    throws DataAccessException; 

    public PatientIdentifier getPossibleCorrelatedId(
			PatientIdentifier pid, String domain)
    throws DataAccessException; 
    public PatientRecord[] getMPIInfo(String ssn, String aa)
    throws DataAccessException; 
    public  PatientRecord[] getExistingLocalId(
			PatientIdentifier pid, String domain)
    throws DataAccessException; 
    public void  addLocalPatID(PatientRecord pr, String domain)
    throws DataAccessException; 
    /**
     * addToMPI, addICNPatID and addChildPatID each take a PatientRecord and an aa string and
     * return a String.
     */
    public String addToMPI(PatientRecord pr, String aa)
    throws DataAccessException; 
    /**
     * The overload below takes a second PatientRecord in place of the message id and puts the
     * status after it; both report their outcome as a boolean.
     */
    public boolean addToIdModification(
			PatientRecord pr, String status,
			String msgId, String aa)
    throws DataAccessException; 
    public boolean addToIdModification(
			PatientRecord pr, PatientRecord corr,
			String status, String aa)
    throws DataAccessException; 
    public String  addICNPatID(PatientRecord pr, String aa)
    throws DataAccessException; 
    public boolean mvLocalPatID(PatientRecord pr, String aa)
    throws DataAccessException; 
    public void moveLocalIdentifier(PatientIdentifier pid, 
			long correlatedId, String toDomain)
    throws DataAccessException; 
    /**
     * The only method here with no domain or aa parameter.
     */
    public void linkFromTo(String s, String d, String ss)
    throws DataAccessException;
    public  void  removeFromMPI(String poi, String aa)
    throws DataAccessException; 
    public void removeFromCorr(String poi, String aa)
    throws DataAccessException; 
    public void removeFromCorrelate(String id, 
			String corr, String aa)
    throws DataAccessException; 
    public String addChildPatID(PatientRecord rec, String aa)
    throws DataAccessException; 
    public void updateIdentifierStatus(long correlatedId, 
			PatientIdentifier pid, String aa)
    throws DataAccessException; 
    public void moveIdentifiers(Patient pat,
			                         Long fromCorrelatedId, Long toCorrelatedId,
			                         String aa)
    throws DataAccessException; 
    public void deleteIdentifiers(Long correlatedId, String aa)
	throws DataAccessException; 
}
