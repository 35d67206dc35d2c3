package gov.ixlavia.transformer.hl7adapters.hl7messagebuilder;

import gov.ixlavia.transformer.hl7adapters.hl7message.HL7Segment;
import gov.va.med.hds.hdr.common.util.StringHelper;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;

import java.util.StringTokenizer;

/**
 * Parses HL7 segment lines and creates the segment objects.
 */
public final class HL7SegmentParser
{
    public  HL7SegmentParser(){
    }

    public HL7Segment getSegment(
    		String segName, 
    		String incoming, 
    		HL7MessageInfo messageInfo)
    {
        String fields[] = parseLine(incoming, messageInfo);
        HL7SegmentFactoryIF factory = new HL7SegmentFactory();
        // A null or empty split yields null instead of a segment, so callers must check.
        if(fields==null||fields.length==0) {
            return null;
        }
        else {
            return factory.createSegment(segName, fields, messageInfo);
        }
    }

    /**
     * Splits the segment line based upon the field delimiter and returns the 
     * resultant string array.
     * @param messageLine
     * @param messageInfo
     */
    public final static String[] parseLine(String messageLine, HL7MessageInfo messageInfo)
    {
        //Make sure that empty fields are processed correctly.
    	System.currentTimeMillis();
        return StringHelper.split(messageLine, messageInfo.getFieldDelimeter());
    }

    /**
     * Replaces every empty field in the segment line with "NIL".
     * @param segLine
     * @param fieldDelimeter
     */
    public final static String fillLine(String segLine, String fieldDelimeter)
    {
        int idx = 0;
        String dfd = fieldDelimeter + fieldDelimeter;
        StringBuffer filledSegment = new StringBuffer();
        int fromIdx;
        // Overlapping delimiter pairs are each filled, so with "|" the line "A|||B|" becomes
        // "A|NIL|NIL|B|NIL".
        for(fromIdx = 0; (idx = segLine.indexOf(dfd, fromIdx)) != -1; fromIdx = idx+1) {
            filledSegment.append(segLine.substring(fromIdx, idx)).append(fieldDelimeter).append("NIL");
        }

        filledSegment.append(segLine.substring(fromIdx));
        if(segLine.endsWith(fieldDelimeter)){
            filledSegment.append("NIL");
        }
        return filledSegment.toString();
    }

    /**
     * Counts the fields of the segment line, empty fields included.
     * @param segLine
     * @param fieldDelimeter
     */
    public int getFieldCount(String segLine, String fieldDelimeter)
    {
        String input = fillLine(segLine, fieldDelimeter);
        // Filling first keeps empty fields in the count, since StringTokenizer skips them: "A||B"
        // counts 3, not 2.
        StringTokenizer tk = new StringTokenizer(input, fieldDelimeter);
        return tk.countTokens();
    }

}
