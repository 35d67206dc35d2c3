/*
 * Writes one string value into a target object; setMutatee picks the target and setValue writes to
 * it.
 */
package gov.va.med.hds.hdr.transformer.templatebuilder.hl7.er7;

public interface Mutator {
  public void setMutatee(Object mutatee);
  public void setValue(String value);
}
