/*
 * Rewrites a value before an instruction uses it; filters are applied one after another.
 */
package gov.va.med.hds.hdr.mapping.da.filter;

import java.util.Map;

public interface DataFilter
{
    public String filter(String value, Map data);
}
