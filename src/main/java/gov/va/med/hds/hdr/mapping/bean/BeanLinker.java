/*
 * Contract: setDestination fixes the target first, then link attaches an object to it.
 */
package gov.va.med.hds.hdr.mapping.bean;

public interface BeanLinker
{
  public void setDestination(Object destination);

  public void link(Object linked);
}
