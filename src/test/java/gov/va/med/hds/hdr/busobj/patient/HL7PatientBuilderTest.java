/*
 * Builds patients from a fixed MSH plus PID message and checks the identifiers, names and date of
 * birth taken from it, both through HL7PatientBuilder and through the raw graph that
 * DefaultResultAdapter makes. Segments end in carriage returns as HL7 expects. The domain's
 * property manager is registered once before any test, since the builder's domain names come from
 * it.
 */
package gov.va.med.hds.hdr.busobj.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.ixlavia.common.properties.PropertyMgr;
import gov.va.med.hds.hdr.transformer.adapter.hl7er7.DefaultResultAdapter;

import org.dom4j.Document;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A patient is built from a message's PID through the patient mapping file.
 */
public class HL7PatientBuilderTest {

    private static final String MSH = "MSH|^~\\&|MPIF|200M|HDR|200HD|20240115120000||ADT^A08|200M1|P|2.4\r";
    /**
     * PID-3 repeats with '~': an ICN of type NI and a local id of type PI, each giving its
     * facility in '&' subcomponents; PID-5 holds the name and PID-7 the date of birth.
     */
    private static final String PID = "PID|1||1008520438V882204^^^USVHA&&0363^NI^VA FACILITY ID&200M&L"
            + "~7172291^^^USVHA&&0363^PI^VA FACILITY ID&500&L||DOE^JOHN^Q||19450102|M\r";

    /**
     * The domain's properties, registered as the transformer does when it starts.
     */
    @BeforeClass
    public static void domainProperties() {
        // Registered under the same name the built ICN must report as its domain; the XPath picks
        // that domain's node from the properties file.
        PropertyMgr.addManager("FHIE.GOV/VA0",
                new PropertyMgr(PropertyMgr.PROPERTIES_FILENAME, "/properties/node/domain[@id=\"FHIE.GOV/VA0\"]"));
    }

    @Test
    public void patientIsBuiltFromPid() throws Exception {
        Patient p = HL7PatientBuilder.buildPatient(MSH + PID, null);

        PatientIdentifier icn = p.getFirstIdentifier(2);
        assertEquals("1008520438V882204", icn.getId());
        assertEquals("FHIE.GOV/VA0", icn.getDomain());
        PatientIdentifier local = p.getFirstIdentifier(3);
        assertEquals("7172291", local.getId());
        // The local id's domain is built from station 500 in its own identifier, not from the
        // sending facility 200M of MSH.
        assertEquals("FHIE.GOV/VA/500", local.getDomain());
        assertEquals("DOE", p.getLastName());
        assertEquals("JOHN", p.getFirstName());
        assertEquals("19450102", p.getDob());
    }

    @Test
    public void defaultResultAdapterGivesTheGraph() throws Exception {
        Document graph = (Document) new DefaultResultAdapter().adapt(MSH + PID, HL7PatientBuilder.PATIENT_TEMPLATE);

        assertEquals("graph", graph.getRootElement().getName());
        assertEquals(HL7PatientBuilder.PATIENT_TEMPLATE, graph.getRootElement().attributeValue("templateName"));
        // no token filters here: the station stays as the message gives it
        PatientIdentifier icn = new XmlPatient(graph).getFirstIdentifier(2);
        assertEquals("1008520438V882204", icn.getId());
        // The graph keeps the raw facility 200M, while the builder turns the same identifier into
        // FHIE.GOV/VA0 in the first test.
        assertEquals("200M", icn.getDomain());
    }

    @Test
    public void emptyPatientIdentifierListGivesNoIdentifiers() throws Exception {
        // PID-3 is empty here, since the fields run 1, empty, empty, empty, then the name in
        // PID-5.
        Patient p = HL7PatientBuilder.buildPatient(MSH + "PID|1||||DOE^JOHN\r", null);

        assertNull(p.getFirstIdentifier(2));
        // An empty array rather than null, while the name is still read.
        assertEquals(0, p.getIdentifiers(0).length);
        assertEquals("DOE", p.getLastName());
    }

    @Test
    public void messageWithoutHeaderIsRefused() {
        try {
            HL7PatientBuilder.buildPatient(PID, null);
            fail();
        } catch (PatientBuilderException e) {
            // The message naming the missing MSH sits two levels down, on the cause of the cause.
            assertTrue(e.getCause().getCause().getMessage().indexOf("MSH") != -1);
        }
    }
}
