/*
 * Loads SQL scripts into the data sources of three domains once, then sends HL7 queries to
 * ER7RequestBroker as raw bytes and checks the text of each reply. Three request forms are built:
 * CDS requests whose SPR-4 holds name^value pairs, RDV requests whose SPR-4 packs stored-procedure
 * parameters, and CHDR QBP^Q11 requests whose QPD gives a what code, the ICN without check digits
 * and a date span. Replies use '^' between fields and '\n' between segments, while the stored
 * vital-sign messages inside a CHDR batch keep '|' and '\r'. Every test only reads the loaded
 * rows.
 */
package gov.va.med.hds.hdr.common.rpc.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.ixlavia.transformer.systemcontrol.SupportComponents;
import gov.va.med.hds.hdr.common.datasource.DataSourceManager;
import gov.va.med.hds.hdr.common.rpc.command.queryaccess.HL72JDOMDocumentAdapterFactory;
import gov.va.med.hds.hdr.service.ServiceLocator;
import gov.va.med.hds.hdr.service.ServiceUnavailableException;
import gov.va.med.hds.hdr.service.queryaccess.ClinicalQueryAccess;

import java.nio.ByteBuffer;
import java.sql.Connection;

import org.dom4j.Document;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Clinical queries as the query server hands them to ER7RequestBroker, answered from the stand-in
 * databases of FHIE.GOV/VA0 and FHIE.GOV/VA1 (test data query/va0.sql and query/va1.sql: vital
 * signs in both domains, an older vital sign and an allergy in VA0) and of FHIE.GOV/X0, VA0's parent
 * and the relational lab store (query/x0.sql: the patient's correlation, in VA0 and DOD0; lab tests of both domains'
 * local ids, one of June 2023).
 */
public class ClinicalQueryTest {

    /**
     * Its first ten digits, 1012345678, are the form CHDR and RDV requests send.
     */
    private static final String ICN = "1012345678V682838";
    /**
     * Absent from the loaded data; its first ten digits, 1099999999, are the CHDR form used in the
     * unknown-patient test.
     */
    private static final String UNKNOWN_ICN = "1099999999V107553";

    @BeforeClass
    public static void transformerAndPatient() throws Exception {
        // The data sources must exist before the scripts are run into them.
        new SupportComponents();
        load("FHIE.GOV/VA0", "va0");
        load("FHIE.GOV/VA1", "va1");
        load("FHIE.GOV/X0", "x0");
    }

    private static void load(String domain, String script) throws Exception {
        Connection c = DataSourceManager.getInstance().getDataSource(domain).getConnection();
        try {
            // RUNSCRIPT FROM is an H2 command; the classpath: prefix reads the script from the
            // test resources.
            c.createStatement().execute("RUNSCRIPT FROM 'classpath:/query/" + script + ".sql'");
        } finally {
            c.close();
        }
    }

    private static String query(String message) {
        // Encodes the request in the platform default charset and decodes the whole backing array
        // of the returned buffer the same way.
        return new String(new ER7RequestBroker().invoke(ByteBuffer.wrap(message.getBytes())).array());
    }

    /** A CDS request: SPR-4 holds name^value parameters. */
    private static String cds(String controlId, String parameters) {
        // SPR-1 is QT plus the control id, and both come back in the reply: C1 gives QAK^QTC1 and
        // MSA^AA^C1.
        return "MSH|^~\\&|CDS|500|HDR|200HD|20240201120000||SPQ^Q08|" + controlId + "|P|2.4\r"
                + "SPR|QT" + controlId + "|T|CDS|" + parameters + "\r";
    }

    private static String chdr(String icnWithoutCheckDigits, String start, String stop) {
        // Defaults the what code to the vitals query.
        return chdr("CHDR_VITALS^vitals", icnWithoutCheckDigits, start, stop);
    }

    private static String chdr(String what, String icnWithoutCheckDigits, String start, String stop) {
        return "MSH|^~\\&|CHDR SENDER|200CH|HDR|200HD|20240201120000||QBP^Q11|H1|P|2.4\r"
                + "QPD|" + what + "|QT1|" + icnWithoutCheckDigits + "|" + start + "|" + stop + "\rRCP|I\r";
    }

    @Test
    public void cdsQueryMergesBothDomainsWithinTheSpan() {
        String reply = query(cds("C1", "WHAT^VITALS~ICN^" + ICN + "~START^20240101~STOP^20240131"));

        // The reply swaps the ends: HDR 200HD as sender, then the requester CDS 500, with '^' as
        // field separator.
        assertTrue(reply, reply.startsWith("MSH^~|\\&^HDR^200HD^CDS^500^"));
        assertTrue(reply, reply.contains("\nMSA^AA^C1\nQAK^QTC1^OK\n"));
        // Rows from both domains, station 500 from VA0 and 600 from VA1, appear in this order and
        // one row per measurement.
        assertTrue(reply, reply.contains("\nRDT^500;123^500^20240115103000^SYSTOLIC BP^120^mm[Hg]\n"
                + "RDT^500;123^500^20240115103000^DIASTOLIC BP^80^mm[Hg]\n"
                + "RDT^600;55^600^20240120074500^TEMPERATURE^98.6^[degF]\n"));
        // June 2023 lies outside the span, the allergy is of another type
        assertFalse(reply, reply.contains("500;100"));
        assertFalse(reply, reply.contains("500;77"));
    }

    @Test
    public void singleDomainCommandAsksItsDomainOnly() {
        // VITALS_VA0 asks VA0 alone, so VA1's 600;55 is absent.
        String reply = query(cds("C2", "WHAT^VITALS_VA0~ICN^" + ICN + "~START^20240101~STOP^20240131"));

        assertTrue(reply, reply.contains("RDT^500;123^500^"));
        assertFalse(reply, reply.contains("600;55"));
    }

    @Test
    public void ignoredDatesGiveTheWholeRecord() {
        // The 1999 span covers none of the data, yet the allergy of 20240110 comes back, so this
        // command does not filter by date.
        String reply = query(cds("C3", "WHAT^ALLERGIES~ICN^" + ICN + "~START^19990101~STOP^19991231"));

        assertTrue(reply, reply.contains("\nRDT^500;77^500^PENICILLIN^SV^HIVES^20240110\n"));
    }

    @Test
    public void rdvQueryReadsTheStoredProcedureParameters() {
        // the ICN without check digits after ';', the what code after P2nnn, FileMan dates after 8 characters
        String reply = query("MSH|^~\\&|RDV|500|HDR|200HD|20240201120000||SPQ^Q08|R1|P|2.4\r"
                + "SPR|QTR1|T|XWB|^1&2&3&4&5&6&1012345678;1012345678&P2001RDV_VITALS:1&9&10&11&STARTDT:3240101&STOPDT::3240131\r");

        // The control id R1 is echoed as for CDS, and the packed parameters give the same span as
        // the CDS vitals query: both domains, without the June 2023 row.
        assertTrue(reply, reply.contains("\nMSA^AA^R1\nQAK^QTR1^OK\n"));
        assertTrue(reply, reply.contains("\nRDT^500;123^500^20240115103000^SYSTOLIC BP^"));
        assertTrue(reply, reply.contains("\nRDT^600;55^600^"));
        assertFalse(reply, reply.contains("500;100"));
    }

    @Test
    public void rdvNotAccessibleAnswersItsNotice() {
        // This entry point answers a fixed text row instead of reading data.
        String reply = query("MSH|^~\\&|RDV|500|HDR|200HD|20240201120000||SPQ^Q08|R2|P|2.4\r"
                + "SPR|QTR2|T|XWB|^1&2&3&4&5&6&1012345678;1012345678&RDV_NOT_ACCESSIBLE\r");

        assertTrue(reply, reply.contains("\nRDT^HDR data can be viewed via VistaWeb in August '05 and via RDV later this year.\n"));
    }

    @Test
    public void chdrQueryReturnsTheStoredMessagesInABatch() {
        // Uses the default vitals what code and the ICN without check digits.
        String reply = query(chdr("1012345678", "20240101", "20240131"));

        // A CHDR reply is a batch: BHS, the echoed QPD and RCP, the stored messages, then BTS with
        // the message count, 2 here, 3 in the lab test and 0 for an unknown patient.
        assertTrue(reply, reply.startsWith("BHS^~|\\&^HDR^200HD^CHDR SENDER^200CH^"));
        // The what code's '^' returns as '~', since the reply's encoding characters give '~' the
        // component role.
        assertTrue(reply, reply.contains("\nQPD^CHDR_VITALS~vitals^QT1^1012345678^20240101^20240131\nRCP^I\n"));
        assertTrue(reply, reply.contains("\rOBR|1||500;123^VISTA|VITALS^VITAL SIGNS|||20240115103000\r"));
        assertTrue(reply, reply.contains("\rOBR|1||600;55^VISTA|VITALS^VITAL SIGNS|||20240120074500\r"));
        assertFalse(reply, reply.contains("500;100"));
        assertTrue(reply, reply.endsWith("\nBTS^2"));
    }

    @Test
    public void cdsLabQueryMergesBothDomainsLabTestsWithinTheSpan() {
        // Lab rows come from X0, keyed by both domains' local ids, not from VA0 or VA1.
        String reply = query(cds("L1", "WHAT^LABS~ICN^" + ICN + "~START^20240101~STOP^20240131"));

        assertTrue(reply, reply.contains("\nMSA^AA^L1\nQAK^QTL1^OK\n"));
        // One row per result, so the CHEM 7 of 0115 gives two rows; only the hemoglobin row has a
        // non-empty last field.
        assertTrue(reply, reply.contains("\nRDT^HE 0110 4^202401100715^CBC^HEMOGLOBIN^12.9^g/dL^13.5-17.5^L\n"
                + "RDT^CH 0115 1^2024011508^CHEM 7^GLUCOSE^101^mg/dL^70-110^\n"
                + "RDT^CH 0115 1^2024011508^CHEM 7^SODIUM^139^mmol/L^135-145^\n"
                + "RDT^CH 0120 3^202401200745^CHEM 7^POTASSIUM^4.1^mmol/L^3.5-5.1^\n"));
        // collected in June 2023, outside the span
        assertFalse(reply, reply.contains("CH 0601 2"));
    }

    @Test
    public void chdrLabQueryRendersEachLabTestOfTheSpanInTheBatch() {
        String reply = query(chdr("CHDR_LABS^labs", "1012345678", "20240101", "20240131"));

        assertTrue(reply, reply.contains("\nQPD^CHDR_LABS~labs^QT1^1012345678^20240101^20240131\nRCP^I\n"));
        // Each lab test of the span becomes its own ORU^R01 message with a PID giving the local id
        // and its domain, one OBR and one OBX per result, which is why both OBRs of station 500
        // are numbered 1.
        assertTrue(reply, reply.contains("\nMSH^~|\\&^HDR^200HD^^^^^ORU~R01^990011^P^2.4\nPID^1^^7654321~~~FHIE.GOV/VA/500\n"
                + "OBR^1^^CH 0115 1~CH^CHEM7~CHEM 7~99LAB^^^2024011508\n"
                + "OBX^1^^2345-7~GLUCOSE~LN^^101^mg/dL^70-110^^^^F^^^2024011509\n"
                + "OBX^2^^2951-2~SODIUM~LN^^139^mmol/L^135-145^^^^F^^^2024011509\n"));
        // the other lab test of the same domain, collected in the same query, and the one of VA1
        assertTrue(reply, reply.contains("\nOBR^1^^HE 0110 4~HE^CBC~CBC~99LAB^^^202401100715\n"));
        assertTrue(reply, reply.contains("\nPID^1^^8765432~~~FHIE.GOV/VA/600\n"));
        assertFalse(reply, reply.contains("CH 0601 2"));
        assertTrue(reply, reply.endsWith("\nBTS^3"));
    }

    /** Another thread asking for query access to another domain leaves this thread's query in VA0. */
    @Test
    public void queryAccessKeepsItsDomainWhileAnotherThreadAsksForAnother() throws Exception {
        // Obtained before the other thread runs, so the later query shows whether a domain chosen
        // by another thread leaks into this object.
        ClinicalQueryAccess va0 = ServiceLocator.getInstance().getClinicalQueryAccessService("FHIE.GOV/VA0");
        Thread other = new Thread() {
            public void run() {
                try {
                    // A failure here ends only that thread; join returns normally either way.
                    ServiceLocator.getInstance().getClinicalQueryAccessService("FHIE.GOV/VA1");
                } catch (ServiceUnavailableException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        other.start();
        other.join();
        StringBuilder vitals = new StringBuilder();
        for (Object document : va0.getPatientObservations(ICN, "VitalSignsTemplate", "20240101", "20240131", null,
                new HL72JDOMDocumentAdapterFactory("VitalSignsTemplate"))) {
            vitals.append(((Document) document).asXML());
        }
        // indexOf above 0 needs the id as element text, between '>' and '<'.
        assertTrue(vitals.toString(), vitals.indexOf(">500;123<") > 0);
        assertFalse(vitals.toString(), vitals.indexOf("600;55") > 0);
    }

    @Test
    public void noOpCommandAndIgnoredEntryPoint() {
        // NOOP answers with the header alone: one line with no '\n', so no MSA follows.
        String header = query(cds("C4", "WHAT^NOOP~ICN^" + ICN));
        assertTrue(header, header.startsWith("MSH^"));
        assertEquals(header, 1, header.split("\n").length);

        // IGNORED is answered with an AE acknowledgement and the text Message Ignored instead of
        // being run.
        assertTrue(query(cds("C5", "WHAT^IGNORED~ICN^" + ICN)).contains("\nMSA^AE^C5^Message Ignored\n"));
    }

    @Test
    public void unknownPatientGetsTheUnknownPatientError() {
        String reply = query(cds("E1", "WHAT^VITALS~ICN^" + UNKNOWN_ICN + "~START^20240101~STOP^20240131"));
        // The same text is repeated in ERR, with the codes exactly as shown.
        assertTrue(reply, reply.contains("\nMSA^AE^E1^Patient ICN unknown: " + UNKNOWN_ICN + "\nERR^~~~207&Patient ICN unknown: "
                + UNKNOWN_ICN + "&0357\n"));

        // The CHDR form of the same ICN gives the same ERR in an empty batch, ending BTS^0.
        reply = query(chdr("1099999999", "20240101", "20240131"));
        assertTrue(reply, reply.contains("\nERR^~~~207&Patient ICN unknown: " + UNKNOWN_ICN + "&0357\n"));
        assertTrue(reply, reply.endsWith("\nBTS^0"));
    }

    @Test
    public void unusableRequestsGetTheCodesErrorReplies() {
        // START after STOP is refused with AR, not AE; the stop date is widened to the end of its
        // day, 20240131235959, before the comparison.
        String reply = query(cds("E2", "WHAT^VITALS~ICN^" + ICN + "~START^20240201~STOP^20240131"));
        assertTrue(reply, reply.contains("\nMSA^AR^E2^An error occurred during the execution of the command object, "
                + "Exception: The starting time ( 20240201 ) cannot be later that the ending time ( 20240131235959 ).\n"));

        // An unknown what code fails while the command is created, giving AE and naming the entry
        // point.
        reply = query(cds("E3", "WHAT^NOSUCH~ICN^" + ICN));
        assertTrue(reply, reply.contains("\nMSA^AE^E3^An error occurred creating the command object, Entry point: NOSUCH\n"));

        // without a what code no client broker is chosen: the reply is empty
        assertEquals("", query(cds("E4", "ICN^" + ICN + "~START^20240101~STOP^20240131")));
    }
}
