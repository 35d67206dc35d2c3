/*
 * Builds a LabWebTopTemplate0205 from the message segments. The new template goes into the shared
 * data map under "template". Then, for each segment in order, each instruction chosen for it runs
 * with the text of its field.
 */
package gov.va.med.hds.hdr.transformer.templatebuilder.hl7.er7;

import gov.va.med.hds.hdr.busobj.vhim.lab.LabWebTopTemplate0205;

import java.util.Iterator;
import java.util.Set;

public class LabWebTopTemplate0205Builder extends AbstractTemplateBuilder {


  private String currentGroup = "Root";

  public LabWebTopTemplate0205Builder(String templateName, String message) {
    super(templateName, message);
  }

  @Override
  public Object buildTemplate() {
    LabWebTopTemplate0205 template = new LabWebTopTemplate0205(templateName);
    data.put("template", template);
    
    for (int i = 0; i < segments.length; i++) {
      Set instructions = getInstructions(segments[i]);
      Iterator iter = instructions.iterator();
      Instruction instruction = null;
      while (iter.hasNext()) {
        instruction = (Instruction)iter.next();
        // getFieldText returns null when the segment has no field at that index, so execute must
        // accept a null value.
        instruction.execute(data, getFieldText(segments[i], instruction.getIndex()));
      }
    }
    // Emptying the shared map drops this run's entries, so a later call starts without them.
    data.clear();
    return template;
  }

  private Set getInstructions(String segment) {
    return null;
  }
}
