/*
 * Mutator that writes a string into a LabWebTopTemplate0205's last update date. The target is set
 * by the constructor or by setMutatee, and setValue writes to it.
 */
package gov.va.med.hds.hdr.transformer.templatebuilder.hl7.er7;

import gov.va.med.hds.hdr.busobj.vhim.lab.LabWebTopTemplate0205;

public class LabWebTopTemplateLastUpdateDateMutator implements Mutator {
  private LabWebTopTemplate0205 labWebTopTemplate0205;
  public LabWebTopTemplateLastUpdateDateMutator(LabWebTopTemplate0205 labWebTopTemplate0205) {
    this.labWebTopTemplate0205 = labWebTopTemplate0205;
  }

  public void setMutatee(Object mutatee) {
    // A mutatee of any other type throws ClassCastException here.
    this.labWebTopTemplate0205 = (LabWebTopTemplate0205)mutatee;
  }

  public void setValue(String value) {
    labWebTopTemplate0205.setLastUpdateDate(value);
  }
}
