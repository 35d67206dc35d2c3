package gov.va.med.hds.hdr.common.vdef.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.ixlavia.transformer.systemcontrol.SupportComponents;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

/**
 * A VDEF message, as the VDEF server hands it to its broker, is written where the loaders of its
 * sender's destination read it (VistA: HL7_IN of VA0, CHDR: CHL7_IN of DOD0) and acknowledged with
 * its own control id; one lacking its control id gets no acknowledgment and is written nowhere.
 */
public class VDEFRequestBrokerTest {

    private static String invoke(String message) {
        return new String(new VDEFRequestBroker().invoke(ByteBuffer.wrap(message.getBytes())).array());
    }

    public static String sample(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("test-classes/vdef/" + name)), "ISO-8859-1");
    }

    @Test
    public void eachSenderIsWrittenToItsLoadersAndAcknowledged() throws Exception {
        new SupportComponents();
        String vista = sample("vista_oru.hl7");
        String chdr = sample("chdr_oru.hl7");
        // the embedded broker of the loaders, kept up while the test reads the queues
        Connection connection = new ActiveMQConnectionFactory(
                "vm:(broker:(tcp://localhost:61616)?persistent=false&useJmx=false)").createConnection();
        try {
            assertTrue(invoke(vista).contains("\nMSA|AA|V500777\n"));
            assertTrue(invoke(chdr).contains("\nMSA|AA|C200888\n"));
            assertEquals("", invoke(vista.replace("|V500777|", "||")));

            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer vistaQueue = session.createConsumer(session.createQueue("HL7_IN"));
            MessageConsumer chdrQueue = session.createConsumer(session.createQueue("CHL7_IN"));
            assertEquals(vista, ((TextMessage) vistaQueue.receive(5000)).getText());
            assertEquals(null, vistaQueue.receive(500));
            assertEquals(chdr, ((TextMessage) chdrQueue.receive(5000)).getText());
            // a receiving facility without its domain
            assertTrue(invoke(vista.replace("|200HD^hdr.domain.ext^DNS|", "|200HD|")).contains("\nMSA|AA|V500777\n"));
        } finally {
            connection.close();
        }
    }
}
