package gov.va.med.hds.hdr.transformer.hl7.parser.tokenfilter;

import gov.va.med.hds.hdr.common.util.Checksum;
import gov.va.med.hds.hdr.hl7.parser.HL7MessageParserEvent;

/**
 * RdvSprIcnTokenFilter is the token filter for capturing the ICN from the
 * Stored Procedure Request RPC.
 *
 */
public class RdvSprIcnTokenFilter
	extends AbstractTokenFilter
{
	/**
	 * RdvSprIcnTokenFilter constructor.
	 */
	public RdvSprIcnTokenFilter() {
		super("Stored Procedure Request", 
			4,
			2,
			7);
	}

	/**
	 * @see AbstractTokenFilter#doFilter(HL7MessageParserEvent)
	 */
	protected void doFilter(HL7MessageParserEvent event) {
		String icnParameter = event.getText();
		// Null becomes empty, so the event always gets non-null text.
		if (icnParameter == null) icnParameter = "";
		// Extract the second ICN parameter from the ICN;ICN list
		String[] split = icnParameter.split(";");
		// Only when there are exactly two ";" parts does the second get a checksum; otherwise the
		// text passes through unchanged.
		if(split.length == 2)
		{
			// Add the checksum digit to the second ICN parameter
			icnParameter = Checksum.addChecksumToIcn(split[1]);
		}

		event.setText(icnParameter);
	}
}
