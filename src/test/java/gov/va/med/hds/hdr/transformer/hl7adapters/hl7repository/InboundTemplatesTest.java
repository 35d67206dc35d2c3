/*
 * Loads HL7 fixture files and adapts them into dom4j graphs the same way graph() does for the
 * processors, then checks what the metadata, acknowledgment and patient readers take from those
 * graphs. message() is public and static, so the processor and MPI tests reuse the same fixtures
 * and replace their placeholder ids and control ids. graph() asks ResultAdapterFactory for an
 * adapter chosen from the message text. It then finds that message type's template through the
 * configuration and adapts the message with it.
 */
package gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.transformer.systemcontrol.SupportComponents;
import gov.va.med.hds.hdr.busobj.hl7.XmlAcknowledgment;
import gov.va.med.hds.hdr.busobj.patient.XmlPatient;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapter;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapterFactory;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.dom4j.Document;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The inbound mapping files give the graphs the metadata, acknowledgment and patient classes
 * read, through the adapter and template the configuration names for each message type.
 */
public class InboundTemplatesTest {

    /**
     * replaceFirst swaps TYPE for the adapter's message type, giving the attribute path of that
     * type's template in the loaded configuration.
     */
    private static final String XP_TEMPLATE = "transformer/mapping-type-codes/mapping-type-code[@message-type='TYPE']/@template";

    @BeforeClass
    public static void properties() {
        new SupportComponents("fhie_properties.xml", "transformer", "tfmr_all_1", null);
    }

    /**
     * Reads the fixture from the classpath under /inbound. ISO-8859-1 maps each byte to exactly
     * one character, and every line feed becomes the carriage return that HL7 uses between
     * segments.
     */
    public static String message(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get(InboundTemplatesTest.class.getResource("/inbound/" + name).toURI())),
                "ISO-8859-1").replace('\n', '\r');
    }

    /** The graph of a message, as the processors adapt it. */
    static Document graph(String message) throws Exception {
        ResultAdapter adapter = ResultAdapterFactory.createResultAdapter(message);
        String template = PropertyMgr.getInstance().getProperty(
                XP_TEMPLATE.replaceFirst("TYPE", adapter.getMessageType(message))).getValue();
        return (Document) adapter.adapt(message, template);
    }

    private static String whatCode(Document graph) {
        // Reads the what-code, the value that names the command, from the rpc instance. dom4j
        // returns null for a missing node, so a graph without one fails here with
        // NullPointerException.
        return graph.selectSingleNode("//graph/instance[@role='rpc']/instance[@role='what']/attribute/field").getText();
    }

    @Test
    public void radiologyReportGivesRepositoryMetadata() throws Exception {
        // 9988776 and station 500 are the fixture values that MpiCorrelationTest replaces to build
        // its patients.
        MessageMetaData md = new XMLDocumentMessageMetaData(graph(message("oru_r01.hl7")));

        assertEquals("500-011524-1234", md.getClinicalId());
        assertEquals("9988776", md.getLocalId());
        assertEquals("500", md.getPidDomain());
        assertEquals("RAD", md.getSendingApplication());
        assertEquals("500", md.getFacilityId());
        assertEquals("RAD_ORU_R01", md.getMessageType());
        assertEquals("RAD500001", md.getMessageControlId());
        assertEquals("2.4", md.getVersion());
    }

    /** A VDEF ADT A08 is stored as the patient's encounter: its visit number and admit date. */
    @Test
    public void vdefAdtA08GivesRepositoryMetadata() throws Exception {
        // This message is adapted with the template under clinical-data-templates for
        // VDEF_ADT_A08, not through the mapping-type-codes path that graph() uses. The relevant
        // date is checked by prefix, since only its start is fixed here.
        String a08 = "MSH|^~\\&|VDEF|500^hines.domain.ext^DNS|HDR|200HD|20240320083000||ADT^A08|V500901|P|2.4\rPID|1||4433221^^^USVHA&&0363^PI^VA FACILITY ID&500&L\rPV1|1|O|||||||||||||||||500;V9001|||||||||||||||||||||||||20240320080000";
        MessageMetaData md = new XMLDocumentMessageMetaData((Document) ResultAdapterFactory.createResultAdapter(a08)
                .adapt(a08, PropertyMgr.getInstance().getProperty(
                        "transformer/clinical-data-templates/template[@message-type='VDEF_ADT_A08']/@template-name").getValue()));

        assertEquals("500;V9001", md.getClinicalId());
        assertEquals("4433221", md.getLocalId());
        assertEquals("500", md.getPidDomain());
        assertEquals("VDEF_ADT_A08", md.getMessageType());
        assertEquals("V500901", md.getMessageControlId());
        assertTrue(md.getClinicallyRelevantDate().startsWith("20240320080000"));
    }

    @Test
    public void adtA24GivesBothPatientsAndItsWhatCode() throws Exception {
        Document graph = graph(message("adt_a24.hl7"));
        // The to and from patients differ in ICN, local id, station and birth date (by one day),
        // so reading one side in place of the other fails an assertion.
        XMLDocumentA24MessageMetaData md = new XMLDocumentA24MessageMetaData(graph);

        assertEquals("ADT_A24", whatCode(graph));
        assertEquals("1008520438V882204", md.getToICN());
        assertEquals("7172291", md.getToLocalId());
        assertEquals("500", md.getToPidDomain());
        assertEquals("19450102", md.getToDOB());
        assertEquals("1008520440V111111", md.getFromICN());
        assertEquals("345678", md.getFromLocalId());
        assertEquals("600", md.getFromPidDomain());
        assertEquals("19450103", md.getFromDOB());
        assertEquals("FHIE.GOV/VA0", md.getFromToPidDomain());
    }

    @Test
    public void adtA43GivesTheMergedPatient() throws Exception {
        Document graph = graph(message("adt_a43.hl7"));
        // The A43 graph names the ICN the patient is merged from, which is the A24 fixture's to
        // ICN, and the new ICN the patient moves to.
        XMLDocumentA43MessageMetaData md = new XMLDocumentA43MessageMetaData(graph);

        assertEquals("ADT_A43", whatCode(graph));
        assertEquals("1008520441V222222", md.getToICN());
        assertEquals("1008520438V882204", md.getMrgICN());
        assertEquals("345678", md.getMrgLocalId());
        assertEquals("600", md.getMrgPidDomain());
        assertEquals("DOE", md.getMrgLNM());
        assertEquals("FHIE.GOV/VA0", md.getFromMrgPidDomain());
    }

    /**
     * The response's code carries the query status after the acknowledgment code, as the find
     * candidates command tests it; the patient's stations are qualified like those of any PID.
     */
    @Test
    public void findCandidatesResponseGivesAcknowledgmentAndPatient() throws Exception {
        // CONTROL_ID is a placeholder. MpiCorrelationTest fills it with the logged request id,
        // which here is a domain and a number joined by a colon.
        Document graph = graph(message("rsp_k22.hl7").replace("CONTROL_ID", "FHIE.GOV/VA0:1"));
        XmlAcknowledgment ack = new XmlAcknowledgment(graph);
        XmlPatient patient = new XmlPatient(graph);

        assertEquals("RSP_K22", whatCode(graph));
        // The MSA code AA and the query status OK come back joined by ~.
        assertEquals("AA~OK", ack.getAcknowledgmentCode());
        assertEquals("FHIE.GOV/VA0:1", ack.getOriginatingMessageControlId());
        // Identifiers 2 and 3 are the ICN in FHIE.GOV/VA0 and the station id, whose domain is
        // built from station 500.
        assertEquals("1008520442V333333", patient.getFirstIdentifier(2).getId());
        assertEquals("FHIE.GOV/VA0", patient.getFirstIdentifier(2).getDomain());
        assertEquals("FHIE.GOV/VA/500", patient.getFirstIdentifier(3).getDomain());
    }

    @Test
    public void linkPatientAcknowledgmentGivesItsCode() throws Exception {
        // This is the same ACK^A24 refusal that MpiCorrelationTest posts. Its type and trigger
        // give the what-code ACK_A24, and its second MSA field gives the original control id.
        Document graph = graph("MSH|^~\\&|MPI|200M|HDR|200HD|20240115120500||ACK^A24|MPI0002|P|2.4\rMSA|AE|FHIE.GOV/DOD0:7\r");
        XmlAcknowledgment ack = new XmlAcknowledgment(graph);

        assertEquals("ACK_A24", whatCode(graph));
        assertEquals("AE", ack.getAcknowledgmentCode());
        assertEquals("FHIE.GOV/DOD0:7", ack.getOriginatingMessageControlId());
    }
}
