/*
 * Contract for a factory that supplies BeanLinker instances through createInstance.
 */
package gov.va.med.hds.hdr.mapping.bean;

public interface BeanLinkerFactory
{
  public BeanLinker createInstance();
}
