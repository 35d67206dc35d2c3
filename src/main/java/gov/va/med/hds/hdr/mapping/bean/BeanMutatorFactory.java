/*
 * Contract for a factory that supplies BeanMutator instances through createInstance.
 */
package gov.va.med.hds.hdr.mapping.bean;

public interface BeanMutatorFactory
{
  public BeanMutator createInstance();
}
