package gov.va.med.hds.hdr.hl7.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The parser's events: their order and indices, the message's own delimiters, escapes, and a
 * message without header.
 */
public class HL7MessageParserTest {

    /**
     * Records each event as "kind field.component.subcomponent text"; end-of-component events
     * also record the parser's current field.
     */
    private static class Recorder implements HL7MessageParserListener {
        private final HL7MessageParser parser;
        private final List<String> events = new ArrayList<String>();

        Recorder(HL7MessageParser parser) {
            this.parser = parser;
            parser.addParserEventListener(this);
        }

        private void add(String kind, HL7MessageParserEvent e) {
            events.add(kind + " " + e.getFieldIndex() + "." + e.getComponentIndex() + "." + e.getSubcomponentIndex() + " "
                    + e.getText());
        }

        public void beginSegment(HL7MessageParserEvent e) {
            events.add("bS " + e.getSegmentName() + " " + parser.getCurrentSegment());
        }

        public void endSegment(HL7MessageParserEvent e) {
            events.add("eS " + e.getSegmentName());
        }

        public void beginField(HL7MessageParserEvent e) {
            add("bF", e);
        }

        public void repeatField(HL7MessageParserEvent e) {
            add("rF", e);
        }

        public void endField(HL7MessageParserEvent e) {
            add("eF", e);
        }

        public void beginComponent(HL7MessageParserEvent e) {
            add("bC", e);
        }

        public void endComponent(HL7MessageParserEvent e) {
            add("eC", e);
            events.add("  in " + parser.getCurrentField());
        }

        public void beginSubcomponent(HL7MessageParserEvent e) {
            add("bT", e);
        }

        public void endSubcomponent(HL7MessageParserEvent e) {
            add("eT", e);
        }
    }

    private static List<String> parse(String message, boolean escapes) throws MessageParserException {
        HL7MessageParser parser = new HL7MessageParser(message);
        Recorder recorder = new Recorder(parser);
        if (escapes) {
            parser.addEscapeSequenceHandler(new XMLEscapeSequenceHandler());
        }
        parser.parseMessage();
        return recorder.events;
    }

    @Test
    public void eventsComeInMessageOrderWithHl7Indices() throws Exception {
        assertEquals(Arrays.asList(
                "bS MSH MSH|^~\\&",
                "bF 1.0.0 |", "eF 1.0.0 |",
                "bF 2.0.0 ^~\\&", "eF 2.0.0 ^~\\&",
                "eS MSH",
                "bS PID PID|||A^^B&C~D",
                "bF 3.0.0 A^^B&C~D",
                "bC 3.1.0 A", "bT 3.1.1 A", "eT 3.1.1 A", "eC 3.1.0 A", "  in A^^B&C",
                "bC 3.3.0 B&C", "bT 3.3.1 B", "eT 3.3.1 B", "bT 3.3.2 C", "eT 3.3.2 C", "eC 3.3.0 B&C", "  in A^^B&C",
                "rF 3.0.0 A^^B&C",
                "bC 3.1.0 D", "bT 3.1.1 D", "eT 3.1.1 D", "eC 3.1.0 D", "  in D",
                "eF 3.0.0 D",
                "eS PID"),
                parse("MSH|^~\\&\rPID|||A^^B&C~D\r", false));
    }

    @Test
    public void delimitersComeFromTheHeader() throws Exception {
        List<String> events = parse("\u000bMSH#$@!%\nPID###X$Y%Z@W\n", false);

        assertEquals("bF 1.0.0 #", events.get(1));
        assertEquals(Arrays.asList("eC 3.1.0 X", "  in X$Y%Z", "bC 3.2.0 Y%Z", "bT 3.2.1 Y", "eT 3.2.1 Y", "bT 3.2.2 Z",
                "eT 3.2.2 Z", "eC 3.2.0 Y%Z", "  in X$Y%Z", "rF 3.0.0 X$Y%Z"), events.subList(11, 21));
        assertEquals("eF 3.0.0 W", events.get(events.size() - 2));
    }

    @Test
    public void escapeSequencesAreDecodedOnlyWithAHandler() throws Exception {
        String message = "MSH|^~\\&\rPID|||A\\F\\B\\X41\\\\H\\C\\Q\\\r";

        assertEquals("eC 3.1.0 A|BAC\\Q\\", parse(message, true).get(11));
        assertEquals("eC 3.1.0 A\\F\\B\\X41\\\\H\\C\\Q\\", parse(message, false).get(11));
    }

    @Test
    public void messageWithoutHeaderIsRefused() {
        try {
            new HL7MessageParser("PID|||A\r");
            fail();
        } catch (MessageParserException e) {
            assertEquals("The message has no MSH segment.", e.getMessage());
        }
    }
}
