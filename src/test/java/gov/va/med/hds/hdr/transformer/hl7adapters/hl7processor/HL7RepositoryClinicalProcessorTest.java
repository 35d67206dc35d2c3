package gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor;

import static org.junit.Assert.assertTrue;

import gov.ixlavia.transformer.systemcontrol.SupportComponents;
import gov.va.med.hds.hdr.common.thread.Synchronizer;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.InboundTemplatesTest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A clinical message that fails is handed to the rules engine, whose answer decides whether the
 * message is taken again (process returns false).
 */
public class HL7RepositoryClinicalProcessorTest {

    @BeforeClass
    public static void start() throws Exception {
        new SupportComponents("fhie_properties.xml", "transformer", "tfmr_all_1");
    }

    private static boolean process(String message) {
        return new HL7RepositoryClinicalProcessor("FHIE.GOV/VA0", null, new Synchronizer(), false).process(message, "MESSAGE_QUEUE");
    }

    /** No template for the type: never to succeed, so the message counts as processed. */
    @Test
    public void messageTypeWithoutTemplateIsNotTakenAgain() throws Exception {
        assertTrue(process(InboundTemplatesTest.message("oru_r01.hl7").replace("ORU^R01", "ORU^R30")));
    }
}
