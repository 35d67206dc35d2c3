/*
 * Checks HL7MessageInfoImpl's parsing of MSH-12 and its fallback when no MSH segment is present.
 */
package gov.va.med.hds.hdr.hl7;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The version that picks the segment classes, and the delimiters a message without header gets.
 */
public class HL7MessageInfoImplTest {

    @Test
    public void versionIsTheFirstComponentOfMsh12() {
        // From MSH-12 "2.3.1^USA", only the text before the component separator is kept.
        assertEquals("2.3.1", new HL7MessageInfoImpl("MSH|^~\\&|APP|FAC|||20240115||ADT^A08|1|P|2.3.1^USA\rPID|1").getVersion());
    }

    @Test
    public void messageWithoutHeaderGetsTheHl7Defaults() {
        // With no MSH, '#' and '$' are not read as delimiters, so standard delimiters and an empty
        // version apply.
        HL7MessageInfo info = new HL7MessageInfoImpl("PID#1$2");

        assertEquals("|^~\\&", info.getFieldDelimeter() + info.getComponentSeparator() + info.getRepetitionSeparator()
                + info.getEscapeCharacter() + info.getSubcomponentSeparator());
        assertEquals("", info.getVersion());
    }
}
