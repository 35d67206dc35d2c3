package gov.va.med.hds.hdr.service.mpi.stub;

import gov.ixlavia.common.logger.ErrorCode;
import gov.ixlavia.common.util.DateTimeUtility;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.busobj.patient.Patient;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.common.adapter.Adapter;
import gov.va.med.hds.hdr.common.adapter.xslt.XSLTAdapterFactory;
import gov.va.med.hds.hdr.common.util.Checksum;
import gov.va.med.hds.hdr.service.ServiceLocator;
import gov.va.med.hds.hdr.service.dao.HL7AuditDAO;
import gov.va.med.hds.hdr.service.mpi.MPIException;
import gov.va.med.hds.hdr.service.mpi.MasterPatientIndex;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.springframework.jms.core.MessageCreator;

/**
 * A stub class for simulating sending find candidates/link patient request
 * messages to the MPI.  This class accepts a <code>Patient</code> object
 * as input, logs the generated request and sends a generated response.
 */
public class MpiStubClient implements MasterPatientIndex {
   
    private Properties properties = null;
    
    /**
     * Constructor.
     * @param props the <code>Properties</code> object holding the request and
     * response template names, the facilities and the JMS template id.
     * 
     * @throws MPIException is thrown if a <code>null</code> properties object
     * is passed in.
     */
    public MpiStubClient(Properties props) throws MPIException {
        // Only null is rejected. Missing entries show up later as null templates, facilities or
        // JMS template id.
        if (props == null) {
            throw new MPIException("The class must be initialized with "
                    + "a non-null java.util.Properties object.");
        }
        this.properties = props;  
    }
   
	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.service.mpi.MasterPatientIndex#correlatePatient(String, gov.va.med.hds.hdr.busobj.patient.Patient)
	 */
    public void correlatePatient(String domain, Patient patient) throws MPIException {
        long startTime = System.currentTimeMillis();
        
        PatientIdentifier icn = null;
        
        // First, check if the record has an icn
        PatientIdentifier nid = patient.getFirstIdentifier(Patient.TYPEID_NATIONAL);
        
        // Get the first local identifier if exists
        PatientIdentifier lid = patient.getFirstIdentifier(Patient.TYPEID_LOCAL);
        
        // An existing type-2 identifier is used as is. Otherwise one is made from the type-3 id
        // with a checksum added, and it is attached to the patient, so this call changes the
        // patient.
        if (nid != null) {
            icn = nid;
        } else if (lid != null) {
            String dummyIcn = Checksum.addChecksumToIcn(lid.getId());
            icn =  new PatientIdentifier("FHIE.GOV/VA0", dummyIcn);
            patient.addIdentifier(icn,Patient.TYPEID_NATIONAL);
        } 
        
        // With neither identifier, no request or response is generated and only the error branch
        // runs.
        if (icn != null) {

            // Faking message content
            // mpi acts like a patient header used by the stylesheet
            Document mpi = DocumentHelper.createDocument(DocumentHelper
                    .createElement("mpi"));
            String msgDateTime = DateTimeUtility.getCurrentTime();
            Element dateTime = DocumentHelper.createElement("messageDateTime");
            dateTime.setText(msgDateTime);
            mpi.getRootElement().add(dateTime);
            Element sendingFacility = DocumentHelper.createElement("sendingFacility");
            sendingFacility.setText(properties.getProperty("sendingFacility"));
            mpi.getRootElement().add(sendingFacility);
            Element receivingFacility = DocumentHelper.createElement("receivingFacility");
            receivingFacility.setText(properties.getProperty("receivingFacility"));
            mpi.getRootElement().add(receivingFacility);
            Element patientElement = (Element)patient.getXmlDocument()
                .getRootElement().clone();
            mpi.getRootElement().add(patientElement);
                
            // pick which template
            String requestTemplate = null;
            String responseTemplate = null;
            // Only the first type-3 identifier decides between the link-patient and
            // find-candidates template pairs.
            if (lid != null && isLinkPatient(lid)) {
            	requestTemplate = properties.getProperty("template-linkpatientreq");
            	responseTemplate = properties.getProperty("template-linkpatientresp");
            } else {
            	requestTemplate = properties.getProperty("template-findcandidatesreq");
            	responseTemplate = properties.getProperty("template-findcandidatesresp");
            }
            try {
            	// Add message control ids
        		Element msgControlId = DocumentHelper.createElement("messageControlId");
        		// Two separate ids are drawn from the same domain: one for the request and one for
        		// the generated response.
        		msgControlId.setText(
        				ServiceLocator.getInstance().getHL7Service().generateMessageControlId(domain));
        		mpi.getRootElement().add(msgControlId);
        		Element responseMessageControlId = DocumentHelper.createElement("responseMessageControlId");
        		responseMessageControlId.setText(
        				ServiceLocator.getInstance().getHL7Service().generateMessageControlId(domain));
        		mpi.getRootElement().add(responseMessageControlId);
                HL7AuditDAO dao = ServiceLocator.getInstance().
                	getDAOFactory().createHL7AuditLogDAO();
                
            	// log request
                Adapter requestAdapter = 
                    new XSLTAdapterFactory(requestTemplate).createAdapter();
                requestAdapter.setInput(mpi);
                requestAdapter.adapt();
                String request = (String)requestAdapter.getResult();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                XMLWriter writer = new XMLWriter(os, OutputFormat.createPrettyPrint());
                writer.write(patient.getXmlDocument());
                // The request is audited before the response is built, so it is kept even if
                // response generation fails.
                dao.storeMessage(domain, request, os.toString());
                
	            // generate response
                Adapter responseAdapter = 
                    new XSLTAdapterFactory(responseTemplate).createAdapter();
                responseAdapter.setInput(mpi);
                responseAdapter.adapt();
                // Newlines become carriage returns because HL7 segments are separated by CR.
                final String response =
                    ((String) responseAdapter.getResult()).replace('\n','\r');                
                
                // send the response as a text message
                ServiceLocator locator = ServiceLocator.getInstance();
                // The generated reply goes out through the JMS template named by the jmsTemplateId
                // property, as a text message, which the listeners of the inbound queues take.
                locator.getJmsTemplate(
                        properties.getProperty("jmsTemplateId")).send(
                        new MessageCreator() {
                            public Message createMessage(Session session)
                                    throws JMSException {
                                return session.createTextMessage(response);
                            }
                        });
                

	        }
	        catch (Exception e) {
	            // Any failure in transforming, auditing or sending is reported with error code
	            // CMPI_003 under the name findCandidates.
	            String errorMsg = "An error occurred while transforming "
	                    + "and sending stub find candidates response.";
	            IMSException.getIMSException(
	                    new MPIException(errorMsg, e),
	                    errorMsg,
	                    "MpiStubClient.findCandidates",
	                    ErrorCode.CMPI_003,
	                    new String[] {errorMsg});
	            throw new MPIException(errorMsg, e);
	        }
        } else {
            String errorMsg = "No local identifier available to create dummy ICN.";
            IMSException.getIMSException(
                    new MPIException(errorMsg),
                    errorMsg,
                    "MpiStubClient.findCandidates",
                    ErrorCode.CMPI_003,
                    new String[] {errorMsg});
            throw new MPIException(errorMsg);
        }
	}

    /** 
     * Helper method to determine which of two possible stylesheets to utilize,
     * depending on whether the request is a check for candidates to link or a 
     * request to link a patient.
     *
     * @param pid <code>Patient Identifier</code> to examine
     * @return boolean value where true means this request is to link a
     *         patient (versus find candidates).
     */
    private boolean isLinkPatient(PatientIdentifier pid) {
        // Same rule as the MLLP client: only the domain suffix "200HD" selects link-patient, and a
        // null domain throws.
        return pid.getDomain().endsWith("200HD");    
    }
}
