package gov.va.med.hds.hdr.service.mpi;

import gov.va.med.hds.hdr.busobj.patient.Patient;
import gov.va.med.hds.hdr.service.Service;

/**
 * Contract for passing a patient's identifiers to a master patient index, which uses them for
 * record linking and identifier correlation.
 */
public interface MasterPatientIndex extends Service {

    /**
     * Send identifiers to the local MPI service.  These identifiers are used
     * to perform record linking and correlate identifiers.
     * 
     * @param domain the message domain
     * @param patient the Patient containing the identifiers
     * 
     * @throws MPIException is thrown if a failure occurs while sending the identifiers to the
     * MPI.
     */
    public void correlatePatient(String domain, Patient patient)
        throws MPIException;
}
