/*
 * Splits one HL7 segment's text into fields and runs the configured instructions of its segment
 * specification against them, writing results into a shared data map. setMessageInfo must be
 * called before setText, because setText splits the text with the message's field delimiter.
 * executeInstructions walks each mapped field, splits it into repetitions, keeps those matching
 * the field's regex, then narrows each to a component or subcomponent before decoding and handing
 * it to every instruction.
 */
package gov.va.med.hds.hdr.mapping.da;

import gov.va.med.hds.hdr.common.util.RegularExpressionHelper;
import gov.va.med.hds.hdr.common.util.StringHelper;
import gov.va.med.hds.hdr.hl7.HL7EscapeCharacterDecoder;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.mapping.da.hl7.Field;
import gov.va.med.hds.hdr.mapping.da.hl7.SegmentSpecification;
import gov.va.med.hds.hdr.mapping.da.instruction.Instruction;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Extracts and parses segment data given a segment's association.
 */
public class SegmentDataMapper {

	/**
	 * Position of the component number in the array returned by getIndices.
	 */
	private static final int C_IDX = 0;

	/**
	 * Position of the subcomponent number in the array returned by getIndices.
	 */
	private static final int S_IDX = 1;

	private String name;

	private String text;

	private String[] fields;

	private SegmentSpecification segmentSpecification;

	private HL7MessageInfo messageInfo;

	private Map<String, Object> data;

	public HL7MessageInfo getMessageInfo() {
		return messageInfo;
	}

	public void setMessageInfo(HL7MessageInfo messageInfo) {
		this.messageInfo = messageInfo;
	}

	/**
	 * Returns the segment name
	 * 
	 * @return Segment name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets segment name.
	 * 
	 * @param name
	 *            The name of the segment.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the segment specification.
	 * 
	 * @return Segment specification.
	 */
	public SegmentSpecification getSegmentSpecification() {
		return segmentSpecification;
	}

	/**
	 * Sets the segment specification.
	 * 
	 * @param segmentSpecification
	 *            Segment specification.
	 */
	public void setSegmentSpecification(SegmentSpecification segmentSpecification) {
		this.segmentSpecification = segmentSpecification;
	}

	/**
	 * Returns the segment text.
	 * 
	 * @return Segment text.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Sets the segment text and splits it into fields.
	 * 
	 * @param text
	 *            The segment text.
	 */
	public void setText(String text) {
		this.text = text;
		// Fields are parsed once here, so later changes to messageInfo do not re-split the text.
		this.fields = getFields(this.text);
	}

	/**
	 * Executes the instructions against the text.
	 */
	public void executeInstructions() {
		List mappedFields = segmentSpecification.getMappedFields();
		if (mappedFields != null) {
			Iterator iter = mappedFields.iterator();
			Field field = null;
			String regex = null;
			String[] fields = null;
			while (iter.hasNext()) {
				field = (Field) iter.next();
				regex = field.getRegex();
				// Field indexes are 1-based; an index past the last field gives no repetitions, so
				// no instructions run. The separator is escaped because String.split takes a
				// regular expression.
				fields = (this.fields.length >= field.getIndex()) ? this.fields[(field.getIndex() - 1)].split(RegularExpressionHelper.escape(messageInfo.getRepetitionSeparator())) : new String[0];
				for (int i = 0; i < fields.length; i++) {
					// A null regex applies the instructions to every repetition.
					if (regex == null || (fields[i].matches(regex))) {
						Iterator instructionsIterator = field.getInstructions().iterator();
						while (instructionsIterator.hasNext()) {
							Instruction instruction = (Instruction) instructionsIterator.next();
							// An index such as "2.1" gives component 2, subcomponent 1; a null or
							// empty index gives 0,0, meaning the whole repetition.
							int[] indices = getIndices(instruction.getIndex());
							String s = getFieldData(fields[i], indices[C_IDX], indices[S_IDX], messageInfo);
							// Escape sequences are decoded only after the value is cut out, so
							// escaped separators cannot split it.
							instruction.execute(data, HL7EscapeCharacterDecoder.decodeString(s, messageInfo));
						}
					}
				}
			}
		}
	}

	public static String getFieldData(String fieldData, int cIdx, int scIdx, HL7MessageInfo messageInfo) {
		return (cIdx == 0) ? fieldData : getComponentData(fieldData, cIdx, scIdx, messageInfo);
	}

	public static String getComponentData(String fieldData, int cIdx, int scIdx, HL7MessageInfo messageInfo) {
		String component;
		// Converts the 1-based component number to an array position; a missing component yields
		// an empty string.
		cIdx--;
		String[] s = StringHelper.split(fieldData, messageInfo.getComponentSeparator());
		component = s.length > cIdx ? s[cIdx] : "";
		// An empty component or a subcomponent number of 0 returns the whole component.
		return (component.length() == 0 || (scIdx == 0)) ? component : getSubcomponentData(component, scIdx, messageInfo);
	}

	public static String getSubcomponentData(String fieldData, int scIdx, HL7MessageInfo messageInfo) {
		scIdx--;
		String[] s = StringHelper.split(fieldData, messageInfo.getSubcomponentSeparator());
		return s.length > scIdx ? s[scIdx] : "";
	}

	private int[] getIndices(String index) {
		int[] indices = new int[2];
		Arrays.fill(indices, 0);
		if (index != null && index.length() > 0) {
			String[] stringIndices = index.split("\\.");
			for (int i = 0; i < stringIndices.length; i++) {
				indices[i] = Integer.parseInt(stringIndices[i]);
			}
		}
		return indices;
	}

	private String[] getFields(String text) {
		String[] raw = StringHelper.split(text, messageInfo.getFieldDelimeter());
		String[] fields = null;
		// For MSH, position 0 is set to the field delimiter so it counts as field 1. For
		// "MSH|^~\&|APP" the fields become "|", "^~\&", "APP"; for "PID|1|X" the name is dropped,
		// giving "1", "X".
		if (raw[0].equals("MSH")) {
			fields = raw;
			fields[0] = messageInfo.getFieldDelimeter();
		} else {
			fields = new String[raw.length - 1];
			System.arraycopy(raw, 1, fields, 0, fields.length);
		}
		return fields;
	}

	public Map getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

}
