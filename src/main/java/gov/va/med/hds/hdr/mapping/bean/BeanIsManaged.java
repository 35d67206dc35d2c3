/*
 * Contract reporting, as a boolean, whether the implementing bean is managed.
 */
package gov.va.med.hds.hdr.mapping.bean;

public interface BeanIsManaged
{
  public boolean isManaged();
}
