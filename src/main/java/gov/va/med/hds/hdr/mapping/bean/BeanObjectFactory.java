/*
 * Contract for a factory that returns an object from each createInstance call.
 */
package gov.va.med.hds.hdr.mapping.bean;

public interface BeanObjectFactory
{
  public Object createInstance();
}
