/*
 * Contract: setMutatee fixes the target object, then setValue applies a value to it.
 */
package gov.va.med.hds.hdr.mapping.bean;

public interface BeanMutator
{
  public void setValue(Object value);

  public void setMutatee(Object mutatee);
}
