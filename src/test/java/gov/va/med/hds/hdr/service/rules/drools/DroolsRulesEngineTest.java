/*
 * Checks two decisions the rules engine singleton makes from an exception. The first is whether a
 * failed message is worth processing again, judged from the exception's cause and its text. The
 * second is which user-facing texts a failure maps to, judged from its stack frames.
 */
package gov.va.med.hds.hdr.service.rules.drools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.va.med.hds.hdr.service.rules.RulesEngine;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor.InvalidHL7MessageFormat;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor.MessageProcessorException;

import java.sql.SQLException;

import org.junit.Test;

/**
 * The rules file decides which failed messages are retried and which texts a failed query reports.
 */
public class DroolsRulesEngineTest {

    private final RulesEngine rules = DroolsRulesEngine.getInstance();

    @Test
    public void onlyFailuresThatMaySucceedLaterAreRetried() {
        // A reset connection may succeed later, so reprocessing is allowed. The SQLException is
        // only the cause of a plain Exception, and these top exceptions are identical, so the
        // rules must look at the cause to decide.
        assertTrue(rules.reprocessErroredMessage(new Exception(new SQLException("IO Error: connection reset"))));
        assertFalse(rules.reprocessErroredMessage(new Exception(new InvalidHL7MessageFormat("no MSH"))));
        assertFalse(rules.reprocessErroredMessage(new MessageProcessorException("Could not retrieve template name from configuration file using XPATH: x")));
        // A unique-constraint violation is also an SQLException, yet it is refused, so the rule
        // turns on the message text and not on the exception type alone.
        assertFalse(rules.reprocessErroredMessage(new Exception(new SQLException("ORA-00001: unique constraint violated"))));
    }

    @Test
    public void aDataStoreFrameGivesItsMessage() {
        Exception e = new Exception();
        // The stack trace is replaced by one repository wrapper frame, so only that frame can
        // match. A fresh exception without such a frame yields an empty array, not null.
        e.setStackTrace(new StackTraceElement[] {
                new StackTraceElement("gov.ixlavia.transformer.hl7adapters.hl7repository.HL7RepositoryWrapper", "getMessages", "HL7RepositoryWrapper.java", 520) });
        assertArrayEquals(new String[] {"The clinical data store is not available."}, rules.getErrorMessages(e));
        assertEquals(0, rules.getErrorMessages(new IllegalStateException()).length);
    }
}
