/*
 * Runs ADT fixture messages through AdtProcessor with fresh random identifiers substituted in,
 * then reads the VA domain's tables directly. domain_id gives the correlated id of each
 * identifier, and id_modification gives the audit rows. A24 must make both local ids and the from
 * ICN share one correlated id. A43 must then move the from patient off that id and onto a new ICN.
 * Random ids keep rows left by earlier runs from matching the queries and the audit counts.
 */
package gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.ixlavia.transformer.systemcontrol.SupportComponents;
import gov.va.med.hds.hdr.common.datasource.DataSourceManager;
import gov.va.med.hds.hdr.common.util.Checksum;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.InboundTemplatesTest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ADT messages from the MPI facade link and unlink patients' identifiers in the data domains
 * through the commands their what-codes name.
 */
public class AdtProcessorTest {

    private static final Random RANDOM = new Random();

    @BeforeClass
    public static void start() throws Exception {
        new SupportComponents("fhie_properties.xml", "transformer", "tfmr_all_1");
    }

    /**
     * Builds a decimal string of exactly the given length. The first digit is 1 to 9, so it never
     * starts with zero; for example, number(6) might give 305917.
     */
    private static String number(int digits) {
        StringBuilder sb = new StringBuilder().append(1 + RANDOM.nextInt(9));
        while (sb.length() < digits) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * domain picks the data source to query, and idDomain fills the domain column. Returns null
     * when the identifier has no row.
     */
    private static String correlatedId(String domain, String idDomain, String id) throws Exception {
        try (Connection c = DataSourceManager.getInstance().getDataSource(domain).getConnection();
             PreparedStatement ps = c.prepareStatement("select correlated_id from domain_id where domain=? and domain_id=?")) {
            ps.setString(1, idDomain);
            ps.setString(2, id);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * count(*) always yields one row, so next() is called without checking its result.
     */
    private static int audits(String operation, String localId) throws Exception {
        try (Connection c = DataSourceManager.getInstance().getDataSource("FHIE.GOV/VA0").getConnection();
             PreparedStatement ps = c.prepareStatement("select count(*) from id_modification where operation=? and domain_id=?")) {
            ps.setString(1, operation);
            ps.setString(2, localId);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void a24LinksAndA43UnlinksThePatients() throws Exception {
        // Lengths match the fixture ids they replace, 7172291 and 345678. Each ICN is ten random
        // digits passed through Checksum.addChecksumToIcn.
        String to = number(7), from = number(6);
        String toIcn = Checksum.addChecksumToIcn(number(10)), fromIcn = Checksum.addChecksumToIcn(number(10));
        String newIcn = Checksum.addChecksumToIcn(number(10));
        AdtProcessor processor = new AdtProcessor();

        processor.process(InboundTemplatesTest.message("adt_a24.hl7").replace("7172291", to).replace("345678", from)
                .replace("1008520438V882204", toIcn).replace("1008520440V111111", fromIcn), "MESSAGE_QUEUE");

        // After A24, the station 500 id, the station 600 id and the from ICN must all carry the
        // same correlated id.
        String linked = correlatedId("FHIE.GOV/VA0", "FHIE.GOV/VA/500", to);
        assertEquals(linked, correlatedId("FHIE.GOV/VA0", "FHIE.GOV/VA/600", from));
        assertEquals(linked, correlatedId("FHIE.GOV/VA0", "FHIE.GOV/VA0", fromIcn));
        assertEquals(1, audits("LINK_AUDIT", to));
        // the top domain holds the VA domain's correlated id
        assertTrue(correlatedId("FHIE.GOV/X0", "FHIE.GOV/VA0", linked) != null);

        // The A43 fixture's merged ICN is replaced by the ICN linked above, so the from patient is
        // the one split off onto newIcn.
        processor.process(InboundTemplatesTest.message("adt_a43.hl7").replace("345678", from)
                .replace("1008520438V882204", toIcn).replace("1008520441V222222", newIcn), "MESSAGE_QUEUE");

        // The from id must leave the linked id and take newIcn's correlated id, while the to id
        // keeps the old link.
        String unlinked = correlatedId("FHIE.GOV/VA0", "FHIE.GOV/VA/600", from);
        assertFalse(linked.equals(unlinked));
        assertEquals(unlinked, correlatedId("FHIE.GOV/VA0", "FHIE.GOV/VA0", newIcn));
        assertEquals(linked, correlatedId("FHIE.GOV/VA0", "FHIE.GOV/VA/500", to));
        assertEquals(1, audits("UNLINK_AUDIT", from));
    }

    /** A link without the ICN of the patient linked to fails and reaches the listener. */
    @Test
    public void a24WithoutIcnIsRefused() throws Exception {
        // Deletes the to patient's ICN repetition together with its ~ separator. The processor
        // must then wrap the failure in an IMSException whose cause names the A24 error.
        String message = InboundTemplatesTest.message("adt_a24.hl7").replace("1008520438V882204^^^USVHA&&0363^NI^VA FACILITY ID&200M&L~", "");
        try {
            new AdtProcessor().process(message, "MESSAGE_QUEUE");
            fail();
        } catch (IMSException e) {
            assertTrue(e.getCause().getMessage().indexOf("ADT A24 error") != -1);
        }
    }
}
