/*
 * One mapping step, run against the shared data map and the current value.
 */
package gov.va.med.hds.hdr.mapping.da.instruction;

import java.util.Map;

public interface Instruction
{    
    public String getIndex();
    
    public void execute(Map<String, Object> data, String value);
}
