/*
 * Handles the MPI's find candidates response. It builds an acknowledgment, finds the sender's data
 * domain from the originating message control ID, and marks that audit entry C or E by
 * acknowledgment code. It then stores the returned patient in the correlating data domain and sets
 * the first local identifier's status the same way.
 */
package gov.va.med.hds.hdr.common.hl7command.norespcommand.adtrequest;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.busobj.domain.CorrelatingDataDomain;
import gov.va.med.hds.hdr.busobj.domain.DataDomainLocator;
import gov.va.med.hds.hdr.busobj.domain.NoNationalIdentifierException;
import gov.va.med.hds.hdr.busobj.hl7.Acknowledgment;
import gov.va.med.hds.hdr.busobj.hl7.JDOMDocumentAcknowledgmentBuilder;
import gov.va.med.hds.hdr.busobj.patient.Patient;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.busobj.patient.XmlPatient;
import gov.va.med.hds.hdr.common.hl7command.norespcommand.Command;
import gov.va.med.hds.hdr.common.hl7command.norespcommand.CommandExecutionException;
import gov.va.med.hds.hdr.common.thread.Synchronizer;
import gov.va.med.hds.hdr.service.ServiceLocator;
import gov.va.med.hds.hdr.service.dao.HL7AuditDAO;
import gov.va.med.hds.hdr.service.hl7.HL7Service;

import org.dom4j.Document;

public class FindCandidatesResponseCommand 
implements Command {

	/**
	 * Set from a single configured domain child, but execute replaces it with the domain looked up
	 * for each response.
	 */
	private String domain = null;
	private static Synchronizer synchronizer = new Synchronizer();
	
	
	public FindCandidatesResponseCommand(PropertyElement properties) {
		PropertyElement[] domains =
			properties.getChildProperties("domain");
		// Zero or several domain children leave it null.
		if (domains != null && domains.length == 1) {
			domain = domains[0].getValue();
		}
	}
	
	
	public void execute(Document responseDoc)
	throws CommandExecutionException {		
		
		System.currentTimeMillis();
		Patient patient = null;

		try {			
			
			final Acknowledgment ack =
				JDOMDocumentAcknowledgmentBuilder.buildAcknowledgment(responseDoc);
				
			final String origMsgCtrlId = ack.getOriginatingMessageControlId( );
			final HL7Service hl7Service = ServiceLocator.getInstance().getHL7Service();
			domain = hl7Service.getDataDomainId(origMsgCtrlId);
			// A null domain stops processing before any audit or patient update.
			if (domain == null) {
				throw new CommandExecutionException("The data domian of the sender was non-determinable based on the orginating messasge control ID of the find candidates response messate. Please contact support to open ticket.");
			}
			final HL7AuditDAO hl7AuditDao = ServiceLocator.getInstance().getDAOFactory().createHL7AuditLogDAO( );
			// Only the exact codes AA~OK and CA~OK count as success and give status C; any other
			// code, including null, gives E.
			if ("AA~OK".equals(ack.getAcknowledgmentCode()) ||
				"CA~OK".equals(ack.getAcknowledgmentCode())) {
				hl7AuditDao.setStatus(domain,origMsgCtrlId,"C");
			} else {
				hl7AuditDao.setStatus(domain, origMsgCtrlId, "E");
			}
			
			// store the patient returned in the response
			patient = new XmlPatient(responseDoc);
			final PatientIdentifier nid =
				patient.getFirstIdentifier(Patient.TYPEID_NATIONAL);

			// Without a national identifier the patient is not stored, and the catch below reports
			// the case instead of failing the command.
			if (nid == null) {
				throw new NoNationalIdentifierException( );
			}

			CorrelatingDataDomain dd = (CorrelatingDataDomain)
				DataDomainLocator.getInstance().locate(domain);
			dd.storePatient(patient);

			// update the status of the local identifier assigned to this patient
			final PatientIdentifier lid =
				patient.getFirstIdentifier(Patient.TYPEID_LOCAL);

			// The status is set only when a local identifier exists, but updateIdentifierStatus is
			// called in both cases.
			if (lid != null) {
				if ("AA~OK".equals(ack.getAcknowledgmentCode()) ||
					"CA~OK".equals(ack.getAcknowledgmentCode())) {
					lid.setStatus("C");
				} else {
					lid.setStatus("E");
				}
			}
			
			dd.updateIdentifierStatus(patient, lid);
			
		} catch (NoNationalIdentifierException nnie) {
			
			// The message names the local identifier when there is one; otherwise it masks the SSN
			// to its last four characters, so 123456789 shows as *****6789.
			StringBuffer sbMessage = new StringBuffer(
				"The patient is not known by the MPI.\n");
			
			if (patient != null) {
				final PatientIdentifier pid =
					patient.getFirstIdentifier(Patient.TYPEID_LOCAL);
				if (null != pid) {
					sbMessage.append("Patient DFN: ").append(pid.getId())
						.append("\n").append("Patient Domain: ")
						.append(pid.getDomain());
 				} else {
					String ssn = patient.getSsn();
					if (null != ssn) {		
						sbMessage.append("Patient SSN: *****")
							.append(ssn.substring(ssn.length() - 4));
					} else {
						sbMessage.append("No identifiers!");
					}
 				}
			}

			// The message, exception and full response XML go to IMSException. Execute then
			// returns normally, so this case is not rethrown.
			IMSException.getIMSException(sbMessage.toString(),
				nnie, responseDoc.asXML()); 

		} catch (CommandExecutionException cee) {
			// Rethrown as it is, so the domain error above is not rewrapped by the general
			// handler.
			throw cee;

		} catch (Exception e) {
			throw new CommandExecutionException(
				"An error was encountered while processing the " +
				"find candidates response message "  +
				"from the MPI.", e);
		}
		
	}

}
