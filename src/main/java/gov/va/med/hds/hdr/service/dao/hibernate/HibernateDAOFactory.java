/*
 * Hibernate-backed DAO factory that looks up one SessionFactory when it is constructed and passes
 * it to each laboratory DAO it creates. Only the laboratory DAO is provided; the patient and HL7
 * audit creators throw UnsupportedOperationException. The public no-argument constructor lets
 * MappedDAOFactoryFactory create it by class name.
 */
package gov.va.med.hds.hdr.service.dao.hibernate;

import gov.va.med.hds.hdr.common.datasource.DataSourceManager;
import gov.va.med.hds.hdr.service.Service;
import gov.va.med.hds.hdr.service.ServiceFactory;
import gov.va.med.hds.hdr.service.dao.DAOFactory;
import gov.va.med.hds.hdr.service.dao.DAOFactoryCreationException;
import gov.va.med.hds.hdr.service.dao.HL7AuditDAO;
import gov.va.med.hds.hdr.service.dao.LaboratoryDAO;
import gov.va.med.hds.hdr.service.dao.PatientDAO;

import java.util.Properties;

import org.hibernate.SessionFactory;

public class HibernateDAOFactory
implements ServiceFactory, DAOFactory, Service
{
    /**
     * Lookup key for the session factory in DataSourceManager; every instance uses this same key.
     */
    private static final String SESSION_KEY = "FHIE.GOV/X0";

    private SessionFactory sessionFactory = null;

	public HibernateDAOFactory()
	throws DAOFactoryCreationException {
        // Get the session factory from the DataSourceManager.
        try {
            sessionFactory = DataSourceManager.getInstance()
                    .getHibernateSessionFactory(SESSION_KEY);
        }
        catch (Exception e) {
			// Any lookup failure is wrapped so callers see a DAOFactoryCreationException, which
			// MappedDAOFactoryFactory wraps again when it creates this class by reflection.
			throw new DAOFactoryCreationException(
				"An error occurred while getting the session factory" +
				" from the DataSourceManager.", e);
        }
	}

	public PatientDAO createPatientDAO()
	{
		// TODO							implement me
		throw new UnsupportedOperationException(
			"There is no hibernate impelementation of the patient data access object.");
	}

	public HL7AuditDAO createHL7AuditLogDAO()
	{
		// TODO							implement me
		throw new UnsupportedOperationException(
			"There is no hibernate impelementation of the HL7 audit data access object.");
	}

	public LaboratoryDAO createLaboratoryDAO()
	{
		// Each call returns a new DAO, and all of them share this factory's session factory.
		return new HibernateLaboratoryDAO(sessionFactory);
	}

	public Service createService(Properties properties)
	throws DAOFactoryCreationException
	{
		// Ignores the properties and returns a new factory, which repeats the session factory
		// lookup instead of returning this.
		return new HibernateDAOFactory();
	}
}
