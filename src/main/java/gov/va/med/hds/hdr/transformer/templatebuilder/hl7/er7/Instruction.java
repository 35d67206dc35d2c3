/*
 * A step applied to a segment: getIndex picks a field, and execute gets that field's text with the
 * shared map.
 */
package gov.va.med.hds.hdr.transformer.templatebuilder.hl7.er7;

import java.util.Map;

public interface Instruction {

  public void execute(Map data, String value);
  
  public int getIndex();
}
