/*
 * Contract for locating parsed HL7 data. It maps a token position to a MapKey, a segment to its
 * SegmentInfo, and a key to its MapInfo entries.
 */
package gov.va.med.hds.hdr.transformer.hl7.mapping;

import gov.va.med.hds.hdr.hl7.HL7MessageInfo;

/**
 * IdentityRegistry
 * 
 */
public interface IdentityRegistry
{
  public MapKey identifyToken(String modelIdentifier, HL7MessageInfo messageInfo, String messageType, String segmentName, int field, int component, int subcomponent);
  
  public SegmentInfo identifySegment(HL7MessageInfo messageInfo, String messageType, String segmentName, String segmentGroup, String segmentText);
  
  public MapInfo[] getMapInfos(MapKey key);
}
