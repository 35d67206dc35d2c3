package gov.va.med.hds.hdr.hl7.parser;

/**
 * Receives the events of HL7MessageParser, in message order.
 */
public interface HL7MessageParserListener
{
	public void beginSegment(HL7MessageParserEvent event);

	public void endSegment(HL7MessageParserEvent event);

	/**
	 * Fired once per field, before its first repetition.
	 */
	public void beginField(HL7MessageParserEvent event);

	/**
	 * Fired after each repetition but the last, with that repetition's text.
	 */
	public void repeatField(HL7MessageParserEvent event);

	/**
	 * Fired after the last repetition, with that repetition's text.
	 */
	public void endField(HL7MessageParserEvent event);

	public void beginComponent(HL7MessageParserEvent event);

	public void endComponent(HL7MessageParserEvent event);

	public void beginSubcomponent(HL7MessageParserEvent event);

	public void endSubcomponent(HL7MessageParserEvent event);
}
