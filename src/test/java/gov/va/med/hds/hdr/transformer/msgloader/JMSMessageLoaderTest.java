/*
 * Tests run a JMSMessageLoader against the in-VM ActiveMQ broker, talking to it only through
 * queues, the repository table and the platform MBean server. Setup builds the support components
 * from configuration, starts the loader on VA0's HL7_IN and opens one shared JMS session; the send
 * and receive helpers put HL7 text on a queue and read the acknowledgment and correlation queues.
 * Each test makes its own random local id, so its acknowledgments, correlation entries and stored
 * rows can be told apart from those of the other tests.
 */
package gov.va.med.hds.hdr.transformer.msgloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.ixlavia.transformer.hl7adapters.hl7repository.HL7RepositoryWrapper;
import gov.ixlavia.transformer.systemcontrol.SupportComponents;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.common.datasource.DataSourceManager;
import gov.va.med.hds.hdr.common.vdef.broker.VDEFRequestBrokerTest;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor.ApplicationAcknowledgementProcessor;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.InboundTemplatesTest;

import java.lang.management.ManagementFactory;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Random;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.management.Attribute;
import javax.management.ObjectName;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The clinical loader, as the Transformer starts it from the configuration, takes messages from
 * its queue: it routes them by type, queues new local patients for correlation and acknowledges
 * the messages that ask for it on the acknowledgment queue. The VDEF intake's messages, on VA0's
 * HL7_IN and DOD0's CHL7_IN, are stored in the HL7 repository of their domain, their new patients
 * queued for correlation, and the VistA vital signs are read as vital signs.
 */
public class JMSMessageLoaderTest {

    private static final String DOMAIN = "FHIE.GOV/VA0";
    private static final Random RANDOM = new Random();

    private static JMSMessageLoader loader;
    private static Connection connection;
    private static Session session;

    @BeforeClass
    public static void start() throws Exception {
        // Built only for its side effects and then dropped; it comes first, before the loader is
        // created.
        new SupportComponents("fhie_properties.xml", "transformer", "tfmr_all_1");
        loader = new JMSMessageLoader(DOMAIN, "HL7_IN");
        loader.startFileLoading(null);
        // With create=false the vm transport won't start a broker of its own, so a broker must
        // already be running in this JVM when this line runs.
        connection = new ActiveMQConnectionFactory("vm://localhost?create=false").createConnection();
        connection.start();
        session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    @AfterClass
    public static void stop() throws Exception {
        loader.shutdown(null);
        connection.close();
    }

    private static void send(String queue, String text) throws Exception {
        session.createProducer(session.createQueue(queue)).send(session.createTextMessage(text));
    }

    /**
     * A new consumer is made on each call and closed in finally, so that an idle consumer can't
     * keep messages that a later receive expects; a timeout returns null.
     */
    private static String receive(String queue, long timeout) throws Exception {
        MessageConsumer consumer = session.createConsumer(session.createQueue(queue));
        try {
            Message m = consumer.receive(timeout);
            return m == null ? null : ((TextMessage) m).getText();
        } finally {
            consumer.close();
        }
    }

    /**
     * Puts the given sending application, control id and patient local id into the ORU template,
     * so each test's message can be found by its own values.
     */
    private static String oru(String sendingApp, String controlId, String localId) throws Exception {
        return InboundTemplatesTest.message("oru_r01.hl7").replace("|RAD|", "|" + sendingApp + "|")
                .replace("RAD500001", controlId).replace("9988776", localId);
    }

    @Test
    public void clinicalMessageQueuesThePatientAndIsAcknowledged() throws Exception {
        // nextInt(8999999) gives 0 to 8999998, so lid runs from 1000000 to 9999998 and always has
        // seven digits.
        String lid = String.valueOf(1000000 + RANDOM.nextInt(8999999));
        send("HL7_IN", oru("RAD", "RAD" + lid, lid));

        String ack = receive("HL7_ACK", 10000);
        // The acknowledgment text is the failure message; the header must be addressed from HDR
        // back to RAD, and the MSA must accept (AA) the original control id, RAD plus lid.
        assertTrue(ack, ack.startsWith("MSH|^~\\&|HDR|200HD|RAD|500^VAMC^L|") && ack.indexOf("\rMSA|AA|RAD" + lid) != -1);
        String patient = receive("HL7_CORRELATION", 5000);
        assertTrue(patient, patient.indexOf(">" + lid + "<") != -1);
    }

    /** An unroutable type is skipped: acknowledged, and its patient is not queued. */
    @Test
    public void unroutableMessageIsSkipped() throws Exception {
        String lid = String.valueOf(1000000 + RANDOM.nextInt(8999999));
        send("HL7_IN", oru("XYZ", "XYZ" + lid, lid));

        String ack = receive("HL7_ACK", 10000);
        assertTrue(ack, ack.endsWith("\rMSA|AA|XYZ" + lid));
        // Waits only one second, because a null result is expected here.
        assertNull(receive("HL7_CORRELATION", 1000));
    }

    /** The stored message text of the control id, waited for up to ten seconds. */
    private static String stored(String domain, String controlId) throws Exception {
        // The sleep sits in the update clause, so it runs only after a miss; 50 tries of 200 ms
        // give the ten seconds, and each try opens and closes its own connection.
        for (int i = 0; i < 50; i++, Thread.sleep(200)) {
            try (java.sql.Connection c = DataSourceManager.getInstance().getDataSource(domain).getConnection();
                 PreparedStatement ps = c.prepareStatement("select message from hl7_repository where message_control_id=?")) {
                ps.setString(1, controlId);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    return rs.getString(1);
                }
            }
        }
        return null;
    }

    @Test
    public void vdefMessagesAreStoredInTheirDomain() throws Exception {
        String id = String.valueOf(1000000 + RANDOM.nextInt(8999999));
        // The control id becomes V plus id and the patient id becomes id, so the stored row and
        // the correlation entry can be matched below.
        String vista = VDEFRequestBrokerTest.sample("vista_oru.hl7")
                .replace("V500777", "V" + id).replace("500;777", "500;" + id).replace("7654321", id);
        String chdr = VDEFRequestBrokerTest.sample("chdr_oru.hl7")
                .replace("C200888", "C" + id).replace("200CH;888", "200CH;" + id).replace("0000123456", "000" + id);
        // A second loader serves DOD0's CHL7_IN only for this test, and the finally block shuts it
        // down even when an assertion fails.
        JMSMessageLoader chdrLoader = new JMSMessageLoader("FHIE.GOV/DOD0", "CHL7_IN");
        chdrLoader.startFileLoading(null);
        try {
            send("HL7_IN", vista);
            send("CHL7_IN", chdr);
            assertEquals(vista, stored(DOMAIN, "V" + id));
            assertEquals(chdr, stored("FHIE.GOV/DOD0", "C" + id));
            // both patients, new here, were queued for correlation
            String patients = receive("HL7_CORRELATION", 5000) + receive("HL7_CORRELATION", 5000);
            assertTrue(patients, patients.contains(">" + id + "<") && patients.contains(">000" + id + "<"));
            // the VistA vital sign is read back as the vital signs template's collector reads it
            HL7Message[] vitals = new HL7RepositoryWrapper(DOMAIN).getMessages("VitalSignsTemplate",
                    new PatientIdentifier("FHIE.GOV/VA/500", id));
            assertEquals(1, vitals.length);
            assertEquals("V" + id, vitals[0].getMessageControlId());
        } finally {
            chdrLoader.shutdown(null);
        }
    }

    @Test
    public void listenerCountIsSetThroughTheMBean() throws Exception {
        // The MBean is named after the loader's queue, here HL7_IN.
        ObjectName name = new ObjectName("gov.va.med.hds.hdr.transformer.msgloader:type=HL7_IN");
        ManagementFactory.getPlatformMBeanServer().setAttribute(name, new Attribute("ListenerCount", 3));
        assertEquals(3, loader.getListenerCount());
        ManagementFactory.getPlatformMBeanServer().setAttribute(name, new Attribute("ListenerCount", 1));
        assertEquals(1, ManagementFactory.getPlatformMBeanServer().getAttribute(name, "ListenerCount"));

        // After the count is set back to 1, a message must still be received and acknowledged.
        String lid = String.valueOf(1000000 + RANDOM.nextInt(8999999));
        send("HL7_IN", oru("XYZ", "XYZ" + lid, lid));
        assertTrue(receive("HL7_ACK", 10000).endsWith("MSA|AA|XYZ" + lid));
    }

    /** An acknowledgment built elsewhere is forwarded to the senders through the hl7Service. */
    @Test
    public void builtAcknowledgmentIsForwarded() throws Exception {
        // The acknowledgment is ready-made and answers control id RAD42.
        String ack = "MSH|^~\\&|HDR|200HD|RAD|500|20240101||ACK|1|P|2.4\rMSA|AA|RAD42";
        new ApplicationAcknowledgementProcessor(DOMAIN).process(ack, "MESSAGE_QUEUE");

        // The message on HL7_ACK must match the given acknowledgment character for character.
        assertEquals(ack, receive("HL7_ACK", 5000));
    }
}
