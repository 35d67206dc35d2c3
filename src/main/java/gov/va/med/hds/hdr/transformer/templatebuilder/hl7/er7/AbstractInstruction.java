/*
 * Holds the field index an instruction reads; subclasses supply execute, which gets the shared
 * template map and that field's text.
 */
package gov.va.med.hds.hdr.transformer.templatebuilder.hl7.er7;

import java.util.Map;

public abstract class AbstractInstruction implements Instruction {

  private int index;

  public AbstractInstruction(int index) {
    this.index = index;
  }

  public abstract void execute(Map templateData, String value);
  
  public int getIndex() {
    return index;
  }
}
