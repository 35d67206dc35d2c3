package gov.ixlavia.transformer.hl7adapters.hl7messagebuilder;

import gov.ixlavia.transformer.hl7adapters.hl7message.HL7Segment;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;

/**
 * Interface class for creating the segment factory.
 */
public interface HL7SegmentFactoryIF {
    /**
     * HL7SegmentParser calls this with the line already split into fields.
     */
    public HL7Segment createSegment(String segmentName, String[] fieldStrings, HL7MessageInfo messageInfo);
}
