/*
 * Handles a link patient acknowledgment. It finds the data domain from the originating message
 * control ID and rebuilds the patient from original message data saved in the HL7 audit log. It
 * then records C on acceptance or E otherwise, on both the first local identifier and the audit
 * entry, and saves the identifier status.
 */
package gov.va.med.hds.hdr.common.hl7command.norespcommand.adtrequest;

import gov.ixlavia.common.properties.PropertyElement;
import gov.va.med.hds.hdr.busobj.domain.CorrelatingDataDomain;
import gov.va.med.hds.hdr.busobj.domain.DataDomainLocator;
import gov.va.med.hds.hdr.busobj.hl7.Acknowledgment;
import gov.va.med.hds.hdr.busobj.hl7.JDOMDocumentAcknowledgmentBuilder;
import gov.va.med.hds.hdr.busobj.patient.Patient;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.busobj.patient.XMLPatientBuilder;
import gov.va.med.hds.hdr.common.hl7command.norespcommand.Command;
import gov.va.med.hds.hdr.common.hl7command.norespcommand.CommandExecutionException;
import gov.va.med.hds.hdr.service.ServiceLocator;
import gov.va.med.hds.hdr.service.dao.HL7AuditDAO;

import org.dom4j.Document;

public class LinkPatientResponseCommand 
implements Command {

	public LinkPatientResponseCommand(PropertyElement pe) {
		// do nothing
	}

	public void execute(Document responseDoc)
		throws CommandExecutionException {
			
		try {
			final Acknowledgment ack =
				JDOMDocumentAcknowledgmentBuilder.buildAcknowledgment(responseDoc);

			// get the data domain based on the originating message control id
			final String origMessageControlId = ack.getOriginatingMessageControlId( );
			final String dataDomain = ServiceLocator.getInstance().getHL7Service( ).getDataDomainId(origMessageControlId);
			final CorrelatingDataDomain dd = (CorrelatingDataDomain)
				DataDomainLocator.getInstance( ).locate(dataDomain);
			// restore the patient for updating
			final HL7AuditDAO hl7AuditDao = ServiceLocator.getInstance().getDAOFactory().createHL7AuditLogDAO( );
			// The acknowledgment carries no patient, so the XML of the original message is read
			// back from the audit log to rebuild it.
			final String patientXML = hl7AuditDao.getOriginalMessageData(dataDomain, origMessageControlId);
			Patient patient = XMLPatientBuilder.buildPaitient(patientXML);
			final PatientIdentifier lid =
				patient.getFirstIdentifier(Patient.TYPEID_LOCAL);

			// Unlike the find candidates response, success here means the plain codes AA or CA;
			// anything else, including null, gives E.
			if ("AA".equals(ack.getAcknowledgmentCode()) ||
				"CA".equals(ack.getAcknowledgmentCode())) {
					lid.setStatus("C");
					hl7AuditDao.setStatus(dataDomain, origMessageControlId, "C");
			} else {
				lid.setStatus("E");
				hl7AuditDao.setStatus(dataDomain, origMessageControlId, "E");
			}

			dd.updateIdentifierStatus(patient, lid);

		} catch (Exception e) {
			throw new CommandExecutionException(
			  "Error processing link patient acknowledgment message.", e);
		}
	}
}
