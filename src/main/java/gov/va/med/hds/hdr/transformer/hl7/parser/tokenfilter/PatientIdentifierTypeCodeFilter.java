package gov.va.med.hds.hdr.transformer.hl7.parser.tokenfilter;

import gov.va.med.hds.hdr.hl7.parser.HL7MessageParserEvent;
import gov.va.med.hds.hdr.hl7.parser.tokenfilter.HL7ParserTokenFilter;

/**
 * The PatientIdentifierTypeCodeFilter class defines the
 * Patient Identifier-3.5.0 token filter.
 */

public class PatientIdentifierTypeCodeFilter
	implements HL7ParserTokenFilter
{
	// The patient identifier type code.
	private String identifierTypeCode = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see gov.va.med.hds.hdr.hl7.parser.tokenfilter.HL7ParserTokenFilter#applyFilter
	 *         (java.lang.String, gov.va.med.hds.hdr.hl7.parser.HL7MessageParserEvent)
	 */
	public void applyFilter(String segmentName, HL7MessageParserEvent event) {
		// Records the text of every event it is given, without checking segment or indices and
		// without changing the event. The value stays until the next call.
		setIdentifierTypeCode(event.getText());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see gov.va.med.hds.hdr.hl7.parser.tokenfilter.HL7ParserTokenFilter#getTokenFilterKey()
	 */
	public String getTokenFilterKey() {
		// A fixed key, unlike the index-based keys of AbstractTokenFilter.
		return "Patient Identifier" +
			"-3.5.0";
	}

	/**
	 * @return identifier type code
	 */
	public String getIdentifierTypeCode() {
		return identifierTypeCode;
	}

	/**
	 * @param identifierTypeCode the identifier type code to set
	 */
	public void setIdentifierTypeCode(String identifierTypeCode) {
		this.identifierTypeCode = identifierTypeCode;
	}
}
