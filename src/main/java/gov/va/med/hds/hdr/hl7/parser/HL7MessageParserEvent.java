package gov.va.med.hds.hdr.hl7.parser;

/**
 * One token of a parsed message: where it sits and its text. Indices are 1-based; 0 stands for
 * the whole of the enclosing level, so component 0 is the whole field (repetition) and
 * subcomponent 0 the whole component. Token filters may replace the text; listeners read it from
 * the same event afterwards.
 */
public class HL7MessageParserEvent
{
	private String segmentName;
	private int fieldIndex;
	private int componentIndex;
	private int subcomponentIndex;
	private String text;

	public HL7MessageParserEvent(String segmentName, int fieldIndex, int componentIndex, int subcomponentIndex, String text)
	{
		this.segmentName = segmentName;
		this.fieldIndex = fieldIndex;
		this.componentIndex = componentIndex;
		this.subcomponentIndex = subcomponentIndex;
		this.text = text;
	}

	/**
	 * @return the segment id, e.g. "PID"
	 */
	public String getSegmentName()
	{
		return segmentName;
	}

	public int getFieldIndex()
	{
		return fieldIndex;
	}

	public int getComponentIndex()
	{
		return componentIndex;
	}

	public int getSubcomponentIndex()
	{
		return subcomponentIndex;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}
}
