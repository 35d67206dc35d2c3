/*
 * Implements Instruction with an execute that does nothing and a fixed field index of zero.
 */
package gov.va.med.hds.hdr.transformer.templatebuilder.hl7.er7;

import java.util.Map;

public class CreateInstanceInstruction implements Instruction {
  public void execute(Map data, String value) {}
  
  public int getIndex() {return 0;}
}
