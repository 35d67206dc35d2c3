package gov.va.med.hds.hdr.transformer.hl7.parser.tokenfilter;

import gov.ixlavia.common.properties.PropertyMgr;
import gov.va.med.hds.hdr.hl7.parser.HL7MessageParserEvent;
import gov.va.med.hds.hdr.hl7.parser.tokenfilter.HL7ParserTokenFilter;

/**
 * Relies on the type code filter having already captured the identifier type, so that filter must
 * run first.
 */
public class PatientSiteQualifierTokenFilter
	implements HL7ParserTokenFilter
{
	// The patient identifier type code filter.
	private PatientIdentifierTypeCodeFilter identifierTypeCodeFilter;
	
	
	/**
	 * Constructor for the PatientSiteQualifierTokenFilter class.
	 * 
	 * @param identifierTypeCodeFilter The filter that captures the 
	 *                                                   identifier type code.
	 */
	public PatientSiteQualifierTokenFilter(
		PatientIdentifierTypeCodeFilter identifierTypeCodeFilter) 
	{
		this.identifierTypeCodeFilter = identifierTypeCodeFilter;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see gov.va.med.hds.hdr.hl7.parser.tokenfilter.HL7ParserTokenFilter#applyFilter
	 *         (java.lang.String, gov.va.med.hds.hdr.hl7.parser.HL7MessageParserEvent)
	 */
	public void applyFilter(String segmentName, HL7MessageParserEvent event) {
		String siteId = event.getText();
		
		// "NI" replaces the site text with the configured national domain. "PI" puts the domain's
		// naming_entity_prefix before it. Any other code, or none, leaves the text unchanged.
		if ("NI".equals
			(identifierTypeCodeFilter.getIdentifierTypeCode())) 
		{
			PropertyMgr pm = PropertyMgr.getInstance();
			event.setText(pm.getProperty("transformer/national-id-domain").getValue());
		} else if ("PI".equals
			(identifierTypeCodeFilter.getIdentifierTypeCode())) 
		{
			String domainNm = "FHIE.GOV/VA0";
			// Check to see if this is for the DOD domain.
			//
			if ("200CH".equals(siteId) || "200HD".equals(siteId)) {
				domainNm = "FHIE.GOV/DOD0";
			}
			PropertyMgr pm = PropertyMgr.getInstance(domainNm);
			event.setText((pm.getProperty("naming_entity_prefix").getValue()) + event.getText());
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see gov.va.med.hds.hdr.hl7.parser.tokenfilter.HL7ParserTokenFilter#getTokenFilterKey()
	 */
	public String getTokenFilterKey() {
		return "Patient Identifier" + "-3.6.2";
	}

}
