package gov.va.med.hds.hdr.transformer.hl7.mapping;

/**
 * MapInfo
 * 
 * Base class for mapping information; subclasses define the format of the mapping line they hold.
 * 
 */
public class MapInfo
{
}
