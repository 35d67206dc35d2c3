package gov.va.med.hds.hdr.transformer.hl7.parser.tokenfilter;

import gov.va.med.hds.hdr.hl7.parser.HL7MessageParserEvent;

/**
 * RdvSprWhatCodeTokenFilter is the token filter for capturing the WHAT code 
 * from the Stored Procedure Request RPC.
 *
 */
public class RdvSprWhatCodeTokenFilter extends AbstractTokenFilter {

	/**
	 * RdvSprWhatCodeTokenFilter constructor.
	 */
	public RdvSprWhatCodeTokenFilter() {

		super("Stored Procedure Request",
				4,
				2,
				8);
	}

	/**
	 * @see AbstractTokenFilter#doFilter(HL7MessageParserEvent)
	 */
	protected void doFilter(HL7MessageParserEvent event) {
		String whatParameter = event.getText();
		if (whatParameter != null) {
			// Removes the P2 followed by three digits to extract the what code
			String[] split = whatParameter.split("P2([0-9]){3}");
			// With no match, or more than one, the whole text is kept before the colon step.
			if (split.length == 2) {
				whatParameter = split[1];
			}

			// Removes all the chars after :
			event.setText((whatParameter.split(":")[0]));
		}
	}
}
