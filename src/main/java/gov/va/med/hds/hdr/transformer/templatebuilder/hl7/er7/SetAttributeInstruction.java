/*
 * Instruction that hands its field text to a Mutator and ignores the shared data map. The mutator
 * must already have its target set.
 */
package gov.va.med.hds.hdr.transformer.templatebuilder.hl7.er7;

import java.util.Map;

public class SetAttributeInstruction extends AbstractInstruction {

  private Mutator mutator;

  public SetAttributeInstruction(int index, Mutator mutator) {
    super(index);
    this.mutator = mutator;
  }

  @Override
  public void execute(Map data, String value) {
    mutator.setValue(value);
  }
}
