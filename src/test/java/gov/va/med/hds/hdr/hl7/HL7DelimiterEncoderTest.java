/*
 * Exercises two static helpers of HL7DelimiterEncoder, each given a five-character delimiter set
 * ordered field, component, repetition, escape, subcomponent.
 */
package gov.va.med.hds.hdr.hl7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import gov.va.med.hds.hdr.hl7.parser.MessageParserException;

import org.junit.Test;

/**
 * Values written into a reply header are escaped, and request segments are re-delimited for the
 * reply.
 */
public class HL7DelimiterEncoderTest {

    @Test
    public void delimitersInAValueAreEscaped() throws Exception {
        // Each delimiter becomes its HL7 escape: | as \F\, ^ as \S\, ~ as \R\, \ as \E\, & as \T\.
        assertEquals("A\\F\\B\\S\\C\\R\\D\\E\\E\\T\\", HL7DelimiterEncoder.encodeHL7Delimiters("A|B^C~D\\E&", "|^~\\&"));
    }

    @Test
    public void eachDelimiterBecomesTheOneAtItsPlace() throws Exception {
        // Characters map by position: | to ^, ^ to ~, ~ to |; escape and subcomponent stay, so \F\
        // survives.
        assertEquals("QPD^A~B|C&D\\F\\", HL7DelimiterEncoder.reDelimitHL7StringWithNewDelimiters("QPD|A^B~C&D\\F\\", "|^~\\&", "^~|\\&"));
    }

    @Test
    public void incompleteDelimiterSetIsRefused() {
        try {
            // Three characters lack escape and subcomponent, so MessageParserException is
            // expected.
            HL7DelimiterEncoder.encodeHL7Delimiters("A", "|^~");
            fail();
        } catch (MessageParserException e) {
        }
    }
}
