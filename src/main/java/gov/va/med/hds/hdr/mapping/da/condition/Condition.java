/*
 * Yes/no test on the shared data map and the current value, used to choose a branch.
 */
package gov.va.med.hds.hdr.mapping.da.condition;

import java.util.Map;

public interface Condition
{
    public boolean isTrue(Map data, String value);
}
