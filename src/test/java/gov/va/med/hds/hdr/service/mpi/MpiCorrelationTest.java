package gov.va.med.hds.hdr.service.mpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.ixlavia.transformer.systemcontrol.SupportComponents;
import gov.va.med.hds.hdr.busobj.patient.HL7PatientBuilder;
import gov.va.med.hds.hdr.busobj.patient.Patient;
import gov.va.med.hds.hdr.common.datasource.DataSourceManager;
import gov.va.med.hds.hdr.common.util.Checksum;
import gov.va.med.hds.hdr.service.ServiceLocator;
import gov.va.med.hds.hdr.service.ServiceRegistry;
import gov.va.med.hds.hdr.service.mpi.hl7.mllp.MpiMllpClient;
import gov.va.med.hds.hdr.service.mpi.stub.MpiStubClient;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor.AdtProcessor;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor.PatientCorrelationProcessor;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.InboundTemplatesTest;
import gov.va.med.hds.hdr.transformer.service.PropertyMgrServiceRegistry;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Properties;
import java.util.Random;

import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A new local patient is correlated and sent to the MPI over MLLP (a stand-in MPI in this test
 * answers each request's control id with the code in 'answer'); the MPI's replies, taken by
 * AdtProcessor, store the ICN and set the statuses.
 */
public class MpiCorrelationTest {

    private static final String VA = "FHIE.GOV/VA0";
    private static final String DOD = "FHIE.GOV/DOD0";
    private static final String XSL = "gov/va/med/hds/hdr/config/mpi/";
    private static final Random RANDOM = new Random();

    private static volatile String answer = "CA";

    @BeforeClass
    public static void start() throws Exception {
        new SupportComponents("fhie_properties.xml", "transformer", "tfmr_all_1");
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread mpi = new Thread() {
            public void run() {
                while (true) {
                    try (Socket s = server.accept()) {
                        String request = frame(s.getInputStream());
                        String id = request.split("\r")[0].split("\\|", -1)[9];
                        String reply = "\u000bMSH^~|\\&^MPI^200M^HDR^200HD^20240101^^ACK^1^P^2.4\rMSA^" + answer + "^" + id + "\r\u001c\r";
                        s.getOutputStream().write(reply.getBytes("ISO-8859-1"));
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        };
        mpi.setDaemon(true);
        mpi.start();
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(server.getLocalPort()));
        p.setProperty("stationNumber", "200HD");
        p.setProperty("sendingFacility", "200HD");
        p.setProperty("receivingFacility", "200M");
        p.setProperty("recordLinkingAttribute", "ICN");
        p.setProperty("environmentFlag", "P");
        p.setProperty("template-findcandidates", XSL + "FindCandidatesRequest.xsl");
        p.setProperty("template-linkpatient", XSL + "LinkPatientRequest.xsl");
        PropertyMgrServiceRegistry.getInstance(Collections.singletonMap(ServiceRegistry.KEY_MPI_SERVICE, (Object) new MpiMllpClient(p)));
    }

    private static String frame(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != 0x1c) {
            if (c != 0x0b) {
                b.write(c);
            }
        }
        return b.toString("ISO-8859-1");
    }

    private static String localId() {
        return String.valueOf(1000000 + RANDOM.nextInt(8999999));
    }

    /** A patient known only by its local id at the station. */
    private static Patient patient(String localId, String station) throws Exception {
        String oru = InboundTemplatesTest.message("oru_r01.hl7").replace("9988776", localId).replace("FACILITY ID&500&L", "FACILITY ID&" + station + "&L");
        return HL7PatientBuilder.buildPatient(oru, null);
    }

    private static String query(String domain, String sql, String arg) throws Exception {
        try (Connection c = DataSourceManager.getInstance().getDataSource(domain).getConnection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, arg);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** The control id of the MPI request sent for the local id. */
    private static String requestId(String domain, String localId) throws Exception {
        return query(domain, "select message_control_id from ims_hl7_message_log where additional_info like ?", "%>" + localId + "<%");
    }

    private static String status(String domain, String controlId) throws Exception {
        return query(domain, "select status from ims_hl7_message_status where message_control_id=?", controlId);
    }

    @Test
    public void newPatientIsSentToMpiAndCorrelatedByTheResponse() throws Exception {
        String lid = localId();
        String icn = Checksum.addChecksumToIcn("10" + lid + "4");
        new PatientCorrelationProcessor(VA, null, null, false).process(patient(lid, "500").toString(), "MESSAGE_QUEUE");
        String id = requestId(VA, lid);
        assertEquals("P", status(VA, id));

        new AdtProcessor().process(InboundTemplatesTest.message("rsp_k22.hl7").replace("CONTROL_ID", id)
                .replace("9988776", lid).replace("1008520442V333333", icn), "MESSAGE_QUEUE");

        assertEquals("C", status(VA, id));
        assertEquals("C", query(VA, "select status from domain_id where domain='FHIE.GOV/VA/500' and domain_id=?", lid));
        assertEquals(query(VA, "select correlated_id from domain_id where domain='FHIE.GOV/VA/500' and domain_id=?", lid),
                query(VA, "select correlated_id from domain_id where domain='FHIE.GOV/VA0' and domain_id=?", icn));
    }

    @Test
    public void refusedRequestIsMarkedInError() throws Exception {
        String lid = localId();
        answer = "AE";
        try {
            ServiceLocator.getInstance().getMPIService().correlatePatient(VA, patient(lid, "500"));
            fail();
        } catch (MPIException e) {
            assertEquals("E", status(VA, requestId(VA, lid)));
        } finally {
            answer = "CA";
        }
    }

    /** A patient of the 200HD station is linked, and the MPI's acknowledgment sets the status. */
    @Test
    public void linkPatientAcknowledgmentSetsTheStatus() throws Exception {
        String lid = localId();
        ServiceLocator.getInstance().getMPIService().correlatePatient(DOD, patient(lid, "200HD"));
        String id = requestId(DOD, lid);
        assertEquals("P", status(DOD, id));

        new AdtProcessor().process("MSH|^~\\&|MPI|200M|HDR|200HD|20240115120500||ACK^A24|MPI0002|P|2.4\rMSA|AE|" + id + "\r", "MESSAGE_QUEUE");

        assertEquals("E", status(DOD, id));
    }

    /** The code's own MPI stub answers through JMS with a message the inbound listeners take. */
    @Test
    public void stubReplyIsQueuedAsText() throws Exception {
        String lid = localId();
        Properties p = new Properties();
        p.setProperty("sendingFacility", "200HD");
        p.setProperty("receivingFacility", "200M");
        p.setProperty("template-findcandidatesreq", XSL + "FindCandidatesRequest.xsl");
        p.setProperty("template-findcandidatesresp", XSL + "FindCandidatesResponse.xsl");
        p.setProperty("jmsTemplateId", "mpiReplyTemplate");
        new MpiStubClient(p).correlatePatient(VA, patient(lid, "500"));

        javax.jms.Connection c = new ActiveMQConnectionFactory("vm://localhost?create=false").createConnection();
        try {
            c.start();
            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer consumer = s.createConsumer(s.createQueue("HL7_IN"));
            String reply = ((TextMessage) consumer.receive(5000)).getText();
            assertTrue(reply, reply.indexOf("RSP^K22") != -1 && reply.indexOf("QAK|" + requestId(VA, lid) + "|OK") != -1);
            assertTrue(reply, reply.indexOf(lid + "^^^USVHA&&0363^PI") != -1);
        } finally {
            c.close();
        }
    }
}
