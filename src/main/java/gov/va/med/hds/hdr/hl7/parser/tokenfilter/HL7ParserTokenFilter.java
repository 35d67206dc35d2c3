package gov.va.med.hds.hdr.hl7.parser.tokenfilter;

import gov.va.med.hds.hdr.hl7.parser.HL7MessageParserEvent;

/**
 * Rewrites the text of parser events before they are mapped.
 */
public interface HL7ParserTokenFilter
{
	/**
	 * @return "&lt;identified segment name&gt;-&lt;field&gt;.&lt;component&gt;.&lt;subcomponent&gt;", e.g.
	 *         "Patient Identifier-3.5.0": the events this filter is applied to
	 */
	public String getTokenFilterKey();

	/**
	 * @param segmentName the identified segment name
	 * @param event the event whose text may be replaced
	 */
	public void applyFilter(String segmentName, HL7MessageParserEvent event);
}
