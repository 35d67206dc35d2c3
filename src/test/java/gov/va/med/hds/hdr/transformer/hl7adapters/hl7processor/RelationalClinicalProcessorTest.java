/*
 * Builds ORU lab messages inline, feeds them through RelationalClinicalProcessor, and reads the
 * stored lab tests back with the LaboratoryDAO of the lab template. Each test found is flattened
 * into one string for comparison. All tests share one patient id made once per run, and each test
 * uses its own accession, so stored() keeps only the tests of that accession. One test drives the
 * adapter, template and session by hand, and expects no stored test once the session ends through
 * its exception path.
 */
package gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.transformer.systemcontrol.SupportComponents;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.busobj.vhim.common.Template;
import gov.va.med.hds.hdr.busobj.vhim.lab.LabObservation;
import gov.va.med.hds.hdr.busobj.vhim.lab.LabRequest;
import gov.va.med.hds.hdr.busobj.vhim.lab.LabTest;
import gov.va.med.hds.hdr.busobj.vhim.lab.SpecimenSample;
import gov.va.med.hds.hdr.busobj.vhim.lab.TestResult;
import gov.va.med.hds.hdr.common.thread.Synchronizer;
import gov.va.med.hds.hdr.service.ServiceLocator;
import gov.va.med.hds.hdr.service.dao.LaboratoryDAO;
import gov.va.med.hds.hdr.service.session.ImsSession;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapterFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Lab results stored as relational lab objects by the processor the lab loader builds, through
 * each configured result adapter, and read back by the lab query.
 */
public class RelationalClinicalProcessorTest {

    /**
     * This id selects the DAO factory for the lab query, and it is passed to adapt when a message
     * is stored by hand.
     */
    private static final String TEMPLATE = "DNS:vhim.gov/LabWebTopTmpl0205";

    /**
     * A patient of this run, so tests stored by earlier runs are not found.
     */
    private static final String DFN = "T" + System.currentTimeMillis();

    /**
     * Set once in properties() before any test runs; stored() and the range check both read it.
     */
    private static LaboratoryDAO dao;

    /**
     * JUnit builds a new instance for each test, so each test gets its own processor.
     */
    private final RelationalClinicalProcessor processor = new RelationalClinicalProcessor("FHIE.GOV/VA0", null,
            new Synchronizer(), false);

    /**
     * The properties of the application and its domains, registered as the transformer does.
     */
    @BeforeClass
    public static void properties() throws Exception {
        new SupportComponents(PropertyMgr.PROPERTIES_FILENAME, SupportComponents.APP_TYPE_TRANSFORMER,
                SupportComponents.DEFAULT_APP_ID, false);
        // The DAO comes from the factory named by TEMPLATE and is kept for every test.
        dao = ServiceLocator.getInstance().getDAOFactory(TEMPLATE).createLaboratoryDAO();
    }

    /**
     * An ORU from the sending application with one accession collected on 5 Jan 2024, a serum
     * sample and two results; reported at the given time with the given glucose value.
     */
    private static String message(String app, String accession, String reported, String glucose) {
        // The control id is the application plus the report time, for example LAB20240105102500.
        // The report time also appears in the OBR segment with its zone offset. The glucose value
        // fills the first OBX, while sodium is fixed at 140.
        return "MSH|^~\\&|" + app + "|500^LAB.MED.VA.GOV^DNS|HDR|200HD|" + reported + "-0500||ORU^R01|" + app + reported
                + "|P|2.4\r"
                + "PID|1||" + DFN + "^^^USVHA&&0363^PI^VA FACILITY ID&500&L||DOE^JOHN\r"
                + "OBR|1||" + accession + "^CH^L|CHEM7^CHEM 7^99LAB|||20240105083000-0500||||||||"
                + "SER&SERUM&HL70070^^^^^VEN&VENIPUNCTURE&HL70488|||||||" + reported + "-0500|||F\r"
                + "OBX|1|NM|2345-7^GLUCOSE^LN||" + glucose + "|mg/dL^MG/DL^UCUM|70-110|H|||F|||20240105090000-0500\r"
                + "OBX|2|NM|2951-2^SODIUM^LN||140|mmol/L^MMOL/L^UCUM|135-145||||F|||20240105090000-0500\r";
    }

    private static List<LabTest> stored(String accession) throws Exception {
        List<LabTest> tests = new ArrayList<LabTest>();
        // Queries all of January for the run's patient at station 500, then keeps the tests whose
        // accession extension equals the given one, such as "CH 2".
        for (LabTest t : dao.findLabTests(new PatientIdentifier("FHIE.GOV/VA/500", DFN), "20240101", "20240131")) {
            if (accession.equals(t.getAccessionId().getExtValue())) {
                tests.add(t);
            }
        }
        return tests;
    }

    /**
     * The stored test: its reported date, patient, request, specimen and sorted observations.
     */
    private static String describe(LabTest t) {
        // Takes the first request, specimen and result by iterator, so a stored test lacking any
        // of them ends in NoSuchElementException.
        LabRequest r = (LabRequest) t.getLabRequests().iterator().next();
        SpecimenSample s = (SpecimenSample) r.getSpecimenSamples().iterator().next();
        TestResult tr = (TestResult) r.getTestResults().iterator().next();
        // A TreeSet sorts the observation strings, so the order of the stored set cannot change
        // the result; 2345-7 sorts before 2951-2.
        Set<String> observations = new TreeSet<String>();
        for (Object o : tr.getLabObservations()) {
            LabObservation lo = (LabObservation) o;
            observations.add(lo.getCharacteristicObserved().getCode() + " " + lo.getCharacteristicObserved().getDisplayName()
                    + "=" + lo.getTextResult() + " " + lo.getUnitOfMeasure().getCode() + " " + lo.getReferenceRange() + " "
                    + lo.getReferenceRangeNumerator() + " "
                    + (lo.getInterpretation() == null ? null : lo.getInterpretation().getCode()) + " "
                    + lo.getObservationStartDate());
        }
        // The request's test id is compared with the test's own id, giving true only when the
        // request points back at the test that holds it.
        return t.getLastUpdateDate().getTime() + " " + t.getPatientVisit().getPatientId() + " "
                + t.getPatientVisit().getPidType() + " " + t.getAccessionId().getNamespace() + " "
                + r.getLabTest().getId().equals(t.getId()) + " " + r.getTestProcedureCode().getCode() + " " + r.getSpecimenCollection().getCollectionDate() + " "
                + r.getSpecimenCollection().getCollectionMethod().getCode() + " " + s.getSampleType().getDisplayName() + " "
                + tr.getResultStatus().getCode() + " " + observations;
    }

    @Test
    public void labResultIsStoredThroughEachResultAdapter() throws Exception {
        // The last update date is UTC milliseconds: 20240105102500-0500 is 15:25 UTC on 5 Jan
        // 2024, or 1704468300000. Collection and observation dates stay in local time, so
        // 20240105083000 appears as 3240105.083 and 090000 as 3240105.09. The numerator is the low
        // bound as a double, so 70-110 gives 70.0. Sodium has no flag, so its interpretation is
        // null.
        String expected = "1704468300000 FHIE.GOV/VA/500:" + DFN + " PI CH true CHEM7 3240105.083 VEN SERUM F "
                + "[2345-7 GLUCOSE=98 mg/dL 70-110 70.0 H 3240105.09, 2951-2 SODIUM=140 mmol/L 135-145 135.0 null 3240105.09]";
        // The same message is sent once per sending application, each with its own accession, and
        // both must produce the same description.
        for (String app : new String[] { "LAB", "LABDA" }) {
            String accession = app + " 1";
            assertTrue(processor.process(message(app, accession, "20240105102500", "98"), "MESSAGE_QUEUE"));

            List<LabTest> tests = stored(accession);
            assertEquals(app, 1, tests.size());
            assertEquals(app, expected, describe(tests.get(0)));
        }
        // collected before the range
        assertEquals(0, dao.findLabTests(new PatientIdentifier("FHIE.GOV/VA/500", DFN), "20240106", "20240131").size());
        // times east of UTC
        assertTrue(processor.process(message("LAB", "CH 5", "20240105102500", "98").replace("-0500", "+0100"), "MESSAGE_QUEUE"));
        // A +0100 offset must also be accepted and store exactly one test.
        assertEquals(1, stored("CH 5").size());
    }

    @Test
    public void newerResultReplacesTheStoredTestAndOlderLeavesIt() throws Exception {
        // Messages arrive in the order 10:25, then 12:00 on 6 Jan from LABDA, then 11:00. Only a
        // later report time replaces the stored test, so the third message changes nothing. The
        // single test left carries 17:00 UTC on 6 Jan (1704560400000) and glucose 99.
        processor.process(message("LAB", "CH 2", "20240105102500", "98"), "MESSAGE_QUEUE");
        processor.process(message("LABDA", "CH 2", "20240106120000", "99"), "MESSAGE_QUEUE");
        processor.process(message("LAB", "CH 2", "20240105110000", "97"), "MESSAGE_QUEUE");

        List<LabTest> tests = stored("CH 2");
        assertEquals(1, tests.size());
        String test = describe(tests.get(0));
        assertTrue(test, test.startsWith("1704560400000 ") && test.contains("GLUCOSE=99 "));
    }

    @Test
    public void failedRequestRollsTheStoreBack() throws Exception {
        String raw = message("LAB", "CH 3", "20240105102500", "98");
        // Stores the message without the processor: the adapter is chosen from the raw text, and
        // its result is cast to Template.
        Template template = (Template) ResultAdapterFactory.createResultAdapter(raw).adapt(raw, TEMPLATE);
        ImsSession session = ServiceLocator.getInstance().getImsSession();
        template.store();
        // After store(), the session is ended in the order doException, doPreDestroy, doDestroy.
        // The assertion below holds only if that path discards what store() wrote.
        session.doException();
        session.doPreDestroy();
        session.doDestroy();

        assertEquals(0, stored("CH 3").size());
    }
}
