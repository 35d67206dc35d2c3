/*
 * Supplies the Oracle data access objects. As a service factory it returns itself, and each create
 * call builds a new DAO instance, except the laboratory call, which always throws because there is
 * no Oracle laboratory DAO.
 */
package gov.va.med.hds.hdr.service.dao.oracle;

import gov.va.med.hds.hdr.service.Service;
import gov.va.med.hds.hdr.service.ServiceFactory;
import gov.va.med.hds.hdr.service.dao.DAOFactory;
import gov.va.med.hds.hdr.service.dao.HL7AuditDAO;
import gov.va.med.hds.hdr.service.dao.LaboratoryDAO;
import gov.va.med.hds.hdr.service.dao.PatientDAO;

import java.util.Properties;

public class OracleDAOFactory implements ServiceFactory, DAOFactory, Service {

	@Override
	public Service createService(Properties props) {
		return this;
	}
	
	public PatientDAO createPatientDAO() {
		return new OraclePatientDOA();
	}

	public HL7AuditDAO createHL7AuditLogDAO() {
		return new OracleHL7AuditDAO();
	}

	@Override
	public LaboratoryDAO createLaboratoryDAO() {
		throw new UnsupportedOperationException("There is no oracle version of the laboratory data access object.");
	}

}
