package gov.va.med.hds.hdr.service.dao;

import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.busobj.vhim.lab.LabTest;

import java.util.List;
import java.util.Set;

/**
 * Provides methods for storing and retreiving VistA lab test objects.
 *
 */
public interface LaboratoryDAO
{
	/**
	 * Store a set of lab test objects for a patient.
	 * 
	 * @param labTests
	 * @throws DataAccessException
	 */
	public void storeLabTests(List<LabTest> labTests)
    throws DataAccessException;

	/**
	 * Find VistA lab tests which match the criteria.
	 *
	 * @param patientIdentifier
	 * @param startDate
	 * @param endDate
	 * @return
	 * @throws DataAccessException
	 */
	public Set<LabTest> findLabTests(
			PatientIdentifier patientIdentifier,
			String startDate,
			String endDate)
	throws DataAccessException;
}
