package gov.va.med.hds.hdr.service.dao;

/**
 * DAO Factory inteface that provides access to all of the supporting
 * DAO implementations.
 *
 */
public interface DAOFactory 
{
    /**
     * Create a new patient dao abstraction
     * @return
     */
    public PatientDAO createPatientDAO();
    /**
     * Returns the HL7 audit log DAO; the Hibernate factory throws UnsupportedOperationException
     * here.
     */
    public HL7AuditDAO createHL7AuditLogDAO();

    /**
     * Create a new laboratory dao abstraction
     * @return
     */
    public LaboratoryDAO createLaboratoryDAO();
}
