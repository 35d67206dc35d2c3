/*
 * Each createAdapter call returns a new inner adapter that takes an HL7 message string through
 * setInput, builds message info from it, parses the message into an MSH segment and keeps that
 * segment's message type. adapt then parses the whole stored message with HL7MessageParser.
 * setInput must run before adapt, since adapt rejects a message that is still null or empty.
 */
package gov.va.med.hds.hdr.common.adapter.hl7.er7;

import gov.ixlavia.transformer.hl7adapters.hl7messagebuilder.HL7SegmentParser;
import gov.va.med.hds.hdr.common.adapter.AdaptationException;
import gov.va.med.hds.hdr.common.adapter.Adapter;
import gov.va.med.hds.hdr.common.adapter.AdapterCreationException;
import gov.va.med.hds.hdr.common.adapter.AdapterFactory;
import gov.va.med.hds.hdr.common.adapter.IncompatibleInputException;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.hl7.HL7MessageInfoImpl;
import gov.va.med.hds.hdr.hl7.parser.HL7MessageParser;
import gov.va.med.hds.hdr.hl7.parser.MessageParserException;
import gov.va.med.hds.hdr.transformer.hl7.model.MshSegment;
import gov.va.med.hds.hdr.transformer.hl7.model.MshSegmentFactory;

import java.util.Hashtable;
import java.util.Map;

public class HL72ObjectAdapterFactory implements AdapterFactory {
    private static final Map RULES = new Hashtable();

    public Adapter createAdapter() throws AdapterCreationException {
        // The qualified "this.new" ties the inner adapter to this factory instance, and each call
        // yields a separate adapter with its own message, parser and result fields.
        return this.new HL72ObjectAdapter();
    }

    /**
     * Provides a ER7 to Object transformer.
     */
    protected class HL72ObjectAdapter implements Adapter {
        private String message; // HL7 message
        private HL7MessageParser parser; // the parsed version of the message
        private Object result;
        private String currentSegmentName;
        private String rulesId;

        public void adapt() throws AdaptationException {

            // setInput lets an empty string through, so an empty message is first refused here,
            // before any parsing.
            if (this.message == null || this.message.length() == 0) {
                throw new AdaptationException(
                    "Error: Message must not be null or zero-length.");
            }

            try {
                parser = new HL7MessageParser(this.message);
            } catch (MessageParserException mpe) {
                // The full message text goes into the exception message so the failing input can
                // be seen.
                throw new AdaptationException("Error adapting message.\nMessage:\n" +
                    this.message);
            }
        }

        public Object getResult() throws Exception {
            return result;
        }

        public void setInput(Object obj) throws IncompatibleInputException {

            // Any non-String input, null included, is refused before any field is set.
            if (obj == null || !(obj instanceof String)) {
                throw new IncompatibleInputException(
                    "Input cannot be a null or zero-length string.");
            }

            this.message = (String) obj;

            HL7MessageInfo messageInfo = new HL7MessageInfoImpl(message);

            MshSegment mshSegment = MshSegmentFactory.createSegment(HL7SegmentParser
                .parseLine(message, messageInfo), messageInfo);

            // The message type from the MSH header is stored as rulesId.
            this.rulesId = mshSegment.getMessageType();
        }
    }
}
