package gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.ixlavia.transformer.systemcontrol.SupportComponents;
import gov.va.med.hds.hdr.common.datasource.DataSourceManager;
import gov.va.med.hds.hdr.common.thread.Synchronizer;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.InboundTemplatesTest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A clinical message is stored in the HL7 repository of its domain; a message that fails is handed
 * to the rules engine, whose answer decides whether the message is taken again (process returns
 * false).
 */
public class HL7RepositoryClinicalProcessorTest {

    @BeforeClass
    public static void start() throws Exception {
        new SupportComponents("fhie_properties.xml", "transformer", "tfmr_all_1");
    }

    private static boolean process(String message) {
        return new HL7RepositoryClinicalProcessor("FHIE.GOV/VA0", null, new Synchronizer(), false).process(message, "MESSAGE_QUEUE");
    }

    /** original, active and the message text of the stored message. */
    private static String stored(String controlId) throws Exception {
        try (Connection c = DataSourceManager.getInstance().getDataSource("FHIE.GOV/VA0").getConnection();
             PreparedStatement ps = c.prepareStatement("select original, active, message from hl7_repository where message_control_id=?")) {
            ps.setString(1, controlId);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) + rs.getString(2) + " " + rs.getString(3) : null;
        }
    }

    /** A later message of the same clinical id becomes the active one; an earlier one is stored inactive. */
    @Test
    public void messagesAreStoredWithTheLatestActive() throws Exception {
        String id = String.valueOf(1000000 + new Random().nextInt(8999999));
        String first = InboundTemplatesTest.message("oru_r01.hl7").replace("RAD500001", "R" + id).replace("500-011524-1234", "500-" + id);
        String later = first.replace("20240115120000", "20240116120000").replace("R" + id, "S" + id);
        String earlier = first.replace("20240115120000", "20240114120000").replace("R" + id, "T" + id);
        assertTrue(process(first));
        assertEquals("YY " + first, stored("R" + id));

        assertTrue(process(later));
        assertTrue(process(earlier));
        assertEquals("YN " + first, stored("R" + id));
        assertEquals("NY " + later, stored("S" + id));
        assertEquals("NN " + earlier, stored("T" + id));
    }

    /** No template for the type: never to succeed, so the message counts as processed. */
    @Test
    public void messageTypeWithoutTemplateIsNotTakenAgain() throws Exception {
        assertTrue(process(InboundTemplatesTest.message("oru_r01.hl7").replace("ORU^R01", "ORU^R30")));
    }
}
