/*
 * Sends a patient's identifiers to the MPI as an HL7 request over an MLLP network connection and
 * checks the acknowledgement that comes back. The constructor reads and validates every required
 * setting once, and fails with a single exception that lists all the problems. Each
 * correlatePatient call builds an XML "mpi" document from those settings, a new message control id
 * and a copy of the patient. One of two XSLT templates turns that document into the request text.
 * The call then stores an audit record, sends the request, logs the reply, checks it for ACK and
 * MSA codes, and updates the audit status to P or E.
 */
package gov.va.med.hds.hdr.service.mpi.hl7.mllp;

import gov.ixlavia.common.util.DateTimeUtility;
import gov.ixlavia.transformer.hl7adapters.hl7messagebuilder.HL7SegmentParser;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.busobj.patient.Patient;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.common.adapter.Adapter;
import gov.va.med.hds.hdr.common.adapter.xslt.XSLTAdapterFactory;
import gov.va.med.hds.hdr.common.net.MllpNetworkClient;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.hl7.HL7MessageInfoImpl;
import gov.va.med.hds.hdr.service.ServiceLocator;
import gov.va.med.hds.hdr.service.dao.DataAccessException;
import gov.va.med.hds.hdr.service.dao.HL7AuditDAO;
import gov.va.med.hds.hdr.service.hl7.HL7Service;
import gov.va.med.hds.hdr.service.mpi.MPIException;
import gov.va.med.hds.hdr.service.mpi.MasterPatientIndex;
import gov.va.med.hds.hdr.transformer.hl7.model.MshSegment;
import gov.va.med.hds.hdr.transformer.hl7.model.MshSegmentFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class MpiMllpClient implements MasterPatientIndex
{
    /**
     * Keys read from the service Properties; all are required except timeout.
     */
    public static final String PROP_HOST = "host";
    public static final String PROP_PORT = "port";
    public static final String PROP_TOUT = "timeout";
    public static final String PROP_STNO = "stationNumber";
    public static final String PROP_SFAC = "sendingFacility";
    public static final String PROP_RFAC = "receivingFacility";
    public static final String PROP_ENVF = "environmentFlag";
    public static final String PROP_LATT = "recordLinkingAttribute";
    public static final String TMPL_FINDCANDIDATES = "template-findcandidates";
    public static final String TMPL_LINKPATIENT = "template-linkpatient";
 
    /**
     * Used when the timeout property is missing or cannot be parsed as a long; it is passed to the
     * network client unchanged.
     */
    public static final long DEFAULT_NETWORK_TIMEOUT = 10000; // 10 seconds

    /**
     * Kept whole because correlatePatient reads the template names from it on each call instead of
     * from fields.
     */
    private Properties serviceProperties = null;
    
    private String host = null;
    /**
     * Stays -1 only when parsing fails, and then the constructor throws, so a constructed client
     * always holds a port parsed from the properties.
     */
    private int port = -1;
    private long timeout = DEFAULT_NETWORK_TIMEOUT;
    private String stno = null;
    private String sfac = null;
    private String rfac = null;
    private String latt = null;
    private String envf = null;
  
    /**
     * Constructor.
     * 
     * @throws MPIException is thrown if required properties are
     * not found.
     */
    public MpiMllpClient(Properties properties) throws MPIException {
        this.serviceProperties = properties;
        // Collects every validation problem so that one exception reports them all instead of
        // stopping at the first.
        List<String> errors = new ArrayList<String>();
        host = serviceProperties.getProperty(PROP_HOST);
        if (host == null || host.length() == 0) {
            errors.add("The required host property cannot be null or zero-length.");
        }
        try {
            // Integer.parseInt also throws NumberFormatException for a null string, so a missing
            // port and a malformed port both land in the same catch.
            port = Integer.parseInt(serviceProperties.getProperty(PROP_PORT));
        } catch (NumberFormatException nfe) {
            errors.add("The required 'port' property was either not provided or " +
                    "is not a valid integer.");
        }
        try {
            // Timeout is optional: a missing or malformed value leaves the field at the default
            // and overwrites the property with a string form of that default.
            timeout = Long.parseLong(serviceProperties.getProperty(PROP_TOUT));
        } catch (NumberFormatException nfe) {
            serviceProperties.setProperty(PROP_TOUT, 
                    Long.toHexString(DEFAULT_NETWORK_TIMEOUT));
        }
        stno = serviceProperties.getProperty(PROP_STNO);
        if (stno == null || stno.length() == 0) {
            errors.add("The required 'stationNumber' property cannot be null or zero-length.");
        }
        sfac = serviceProperties.getProperty(PROP_SFAC);
        if (sfac == null || sfac.length() == 0) {
            errors.add("The required 'sendingFacility' property cannot be null or zero-length.");
        }
        rfac = serviceProperties.getProperty(PROP_RFAC);
        if (rfac == null || rfac.length() == 0) {
            errors.add("The required 'receivingFacility' property cannot be null or zero-length.");
        }
        latt = serviceProperties.getProperty(PROP_LATT);
        if (latt == null || latt.length() == 0) {
            errors.add("The required 'recordLinkingAttribute' property cannot be null or zero-length.");
        }
        envf = serviceProperties.getProperty(PROP_ENVF);
        // The null test short-circuits before charAt runs; the value must be exactly one
        // character, P or T, so "p" or "PT" is rejected.
        if ((envf == null || envf.length() != 1) ||
                (envf.charAt(0) != 'P' && envf.charAt(0) != 'T')) {
            errors.add("The required 'environmentFlag' property cannot be null and must be either the character 'P' or the character 'T'.");
        }
        // Both template names are only checked here; they are looked up again from
        // serviceProperties when a request is built.
        String findCandidates = serviceProperties.getProperty(TMPL_FINDCANDIDATES);
        if (findCandidates == null || findCandidates.length() == 0) {
            errors.add("The required 'template-findcandidates' property cannot be null or zero-length.");
        }
        String linkPatient = serviceProperties.getProperty(TMPL_LINKPATIENT);
        if (linkPatient == null || linkPatient.length() == 0) {
            errors.add("The required 'template-linkpatient' property cannot be null or zero-length.");
        }
        // Example: a missing host and a non-numeric port produce a heading line followed by two
        // error lines in one MPIException.
        if (errors.size() > 0) {
            StringBuffer msg = new StringBuffer("");
            msg.append("The following error(s) occurred while instantiating the service.\n");
            for (int i = 0; i < errors.size(); i++) {
                msg.append(errors.get(i)).append('\n');
            }
            throw new MPIException(msg.toString());
        }
    }

    /** 
     * Send identifiers to the local MPI service.  These identifiers are used
     * to perform record linking and correlate identifiers.
     * 
     * @param domain the message domain
     * @param patient the Patient containing the identifiers
     * 
     * @throws MPIException is thrown if a failure occurs while sending the identifiers to the
     * MPI.
     * 
     * @see gov.va.med.hds.hdr.service.mpi.MasterPatientIndex#correlatePatient(String, Patient)
     */
    public void correlatePatient(String domain, Patient patient) throws MPIException {
        PatientIdentifier icn = null;
        // Only the first local identifier is used, and only to choose the template; if there are
        // none, the find-candidates template is used.
        PatientIdentifier[] lids = patient.getIdentifiers(Patient.TYPEID_LOCAL);
        Document mpi = DocumentHelper.createDocument(
                DocumentHelper.createElement("mpi"));
        String msgDateTime = DateTimeUtility.getCurrentTime();
        Element dateTime = DocumentHelper.createElement("messageDateTime");
        dateTime.setText(msgDateTime);
        mpi.getRootElement().add(dateTime);
        String messageControlId = null;
        // The control id is generated first because it is both an element of the XSLT input and
        // the key for the later audit updates; a failure here is rethrown through IMSException
        // before any audit record exists.
        try {
        	HL7Service hl7Service = ServiceLocator.getInstance().getHL7Service();
        	messageControlId = 
        		hl7Service.generateMessageControlId(domain);
        } catch(Exception e) {
        	throw IMSException.getIMSException("Error creating message control Id.",e);
        }
        Element msgControlId = DocumentHelper.createElement("messageControlId");
        msgControlId.setText(messageControlId);
        mpi.getRootElement().add(msgControlId);
        Element stationNumber = DocumentHelper.createElement("stationNumber");
        stationNumber.setText(stno);
        mpi.getRootElement().add(stationNumber);
        Element sendingFacility = DocumentHelper.createElement("sendingFacility");
        sendingFacility.setText(sfac);
        mpi.getRootElement().add(sendingFacility);
        Element receivingFacility = DocumentHelper.createElement("receivingFacility");
        receivingFacility.setText(rfac);
        mpi.getRootElement().add(receivingFacility);
        Element linkAttribute = DocumentHelper.createElement("recordLinkingAttribute");
        linkAttribute.setText(latt);
        mpi.getRootElement().add(linkAttribute);
        Element environmentFlag = DocumentHelper.createElement("environmentFlag");
        environmentFlag.setText(envf);
        mpi.getRootElement().add(environmentFlag);
        Element patientElement
            = (Element) patient.getXmlDocument().getRootElement().clone();
        mpi.getRootElement().add(patientElement);
        String template = null;
        // Example: a first local identifier whose domain ends in 200HD selects
        // template-linkpatient; any other domain, or no local identifier, selects
        // template-findcandidates.
        if (lids != null && lids.length > 0 && isLinkPatient(lids[0])) {
            template = serviceProperties.getProperty(
                    TMPL_LINKPATIENT);
        } else {
            template = serviceProperties.getProperty(
                    TMPL_FINDCANDIDATES);
        }
        // Declared outside the try so the catch blocks can mark the audit record as errored; it
        // stays null if the failure happens before the DAO is created.
        HL7AuditDAO dao = null;
        MllpNetworkClient client = MllpNetworkClient.getInstance();
        try {
            // create the request
            Adapter adapter = 
                new XSLTAdapterFactory(template).createAdapter();
            adapter.setInput(mpi);
            adapter.adapt();
            String findCandidatesRequest = (String) adapter.getResult();
            
            // store audit records
            dao = ServiceLocator.getInstance().getDAOFactory()
                    .createHL7AuditLogDAO();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            XMLWriter writer = new XMLWriter(os, OutputFormat.createPrettyPrint());
            writer.write(patient.getXmlDocument());
            // The request and a pretty-printed copy of the patient XML are stored before sending,
            // so the request is audited even if the network call fails.
            dao.storeMessage(domain, findCandidatesRequest, os.toString());
            String response = null;
            response = client.doRequest(
                    findCandidatesRequest,
                    host,
                    port,
                    timeout);
            // The response is recorded under the control id before it is checked, so an empty
            // reply is logged before the exception is thrown.
            dao.addMessage(domain, messageControlId, response);
            if (null == response || 0 == response.length()) {
                throw new MPIException("No response from MPI service for request:\n"
                                       + findCandidatesRequest + "\n");
            }

            // parse the response and check that it is an ACK
            String[] segments = response.split(HL7MessageInfo.LINE_DELIMETER);
            // The first segment is parsed as MSH for its message type; anything other than ACK is
            // rejected.
            String msh = segments[0];
            HL7MessageInfo messageInfo = 
                new HL7MessageInfoImpl(response);
            MshSegment mshSegment = MshSegmentFactory.createSegment(
                    HL7SegmentParser.parseLine(msh, messageInfo), 
                    messageInfo);
            if (! "ACK".equals(mshSegment.getMessageType())) {
                throw new MPIException("Received unknown reply from MPI service.\n" +
                		"Request: \n" + findCandidatesRequest + "\n" + 
                		"Response: \n" + response + "\n");
            }
            // any MSA segment other than MSA^CA is treated as a NACK
            for(int i=1; i<segments.length; i++) {
            	// The loop starts at 1 to skip MSH. Example: a segment beginning MSA^AE throws,
            	// while MSA^CA passes.
            	if (segments[i].startsWith("MSA") && 
            			!segments[i].startsWith("MSA^CA")) {
            		throw new MPIException(
            				"Received NACK from MPI service.\n" +
            				"Request: " + findCandidatesRequest + 
            				"Response: " + response);
            	} 
            }
            // Set to P only when the current status begins with neither C nor E, so an existing
            // status starting with either letter is left as it is.
            String currentStatus = dao.getStatus(domain,messageControlId);
            if (!(currentStatus.startsWith("C") ||
            		currentStatus.startsWith("E"))) {
            	dao.setStatus(domain, messageControlId, "P");
            }                              
            return;
        } catch (MPIException mpie) {
            // Marks the audit record E. A DataAccessException from that update is handed to
            // IMSException and not rethrown, so the original MPIException still propagates.
            try {
                if (dao != null) {
                    dao.setStatus(domain, messageControlId, "E");
                }
            } catch (DataAccessException dae) {
                IMSException.getIMSException(dae);
            }
            throw mpie;
        } catch (Exception e) {
            try {
                if (dao != null) {
                    dao.setStatus(domain, messageControlId, "E");
                }
            } catch (DataAccessException dae) {
                IMSException.getIMSException(dae);
            }
            throw new MPIException(e);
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
        // Matches on the suffix only, so any domain ending in 200HD counts as a link request.
        return pid.getDomain().endsWith("200HD");
    }
}
