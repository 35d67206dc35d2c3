/*
 * Contract for building a MapKey from an array of key values.
 */
package gov.va.med.hds.hdr.transformer.hl7.mapping;

/**
 * MapKeyFactory
 * 
 */
public interface MapKeyFactory
{
  public MapKey create(Object[] params);
}
