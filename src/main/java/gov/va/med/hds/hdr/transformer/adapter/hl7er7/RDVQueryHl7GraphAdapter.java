/*
 * Keeps DefaultResultAdapter's XML mapping but installs four token filters: an ICN filter, a
 * what-code filter, and two date filters built with 12 and 13.
 */
package gov.va.med.hds.hdr.transformer.adapter.hl7er7;

import gov.va.med.hds.hdr.transformer.hl7.parser.tokenfilter.RdvSprDateTokenFilter;
import gov.va.med.hds.hdr.transformer.hl7.parser.tokenfilter.RdvSprIcnTokenFilter;
import gov.va.med.hds.hdr.transformer.hl7.parser.tokenfilter.RdvSprWhatCodeTokenFilter;

public class RDVQueryHl7GraphAdapter extends DefaultResultAdapter
{
	protected void initTokenFilters()
	{
		tokenFilters.add(new RdvSprIcnTokenFilter());
		tokenFilters.add(new RdvSprWhatCodeTokenFilter());
		tokenFilters.add(new RdvSprDateTokenFilter(12));
		tokenFilters.add(new RdvSprDateTokenFilter(13));
	}
}
