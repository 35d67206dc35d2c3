/*
 * Contract for storing a parsed value under the map key identified for its position.
 */
package gov.va.med.hds.hdr.transformer.hl7.mapping;

/**
 * TokenMapper
 * 
 */
public interface TokenMapper
{
  public void mapToken(MapKey key, Object value);
}
