/*
 * Listens to an HL7 message parser and turns each parsed value into a mapping call. beginSegment
 * asks the identity registry to identify the current segment and keeps track of the segment group
 * it belongs to. The value callbacks (field repeat, end of field, end of component and end of
 * subcomponent) pass each event through the result adapter's token filters. They then ask the
 * registry for a map key from the model identifier, message info, message type, segment name and
 * position, and hand the text to the token mapper. The segment name and group are shared between
 * the callbacks, so a segment's beginSegment must run before the value events of that segment.
 */
package gov.va.med.hds.hdr.transformer.hl7.mapping;

import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.hl7.parser.HL7MessageParser;
import gov.va.med.hds.hdr.hl7.parser.HL7MessageParserEvent;
import gov.va.med.hds.hdr.hl7.parser.HL7MessageParserListener;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapter;

import java.util.Hashtable;
import java.util.Map;

/**
 * HL7DataMappingContext
 *
 * Parser listener that identifies the parsed tokens and hands them to the token mapper.
 *
 */
public class HL7DataMappingContext implements HL7MessageParserListener
{
  private ResultAdapter resultAdapter = null;
  
  private String modelIdentifier = null;
  private String messageType = null;
  private HL7MessageInfo messageInfo = null;
  
  private String segmentName = null;
  /**
   * Segment identification starts in group 'Root', and the group is passed to the registry for
   * each new segment.
   */
  private String segmentGroup = "Root";
  
  private Object model = null;
  
  private HL7MessageParser parser;
  
  protected IdentityRegistry identityRegistry = null;
  protected TokenMapper tokenMapper = null;
  protected static Map FILTER_MAP = new Hashtable();
  
  public HL7DataMappingContext(ResultAdapter resultAdapter, String modelIdentifier, String messageType, HL7MessageInfo messageInfo, HL7MessageParser parser, Object model, IdentityRegistry identityRegistry, TokenMapper tokenMapper)
  {
    super();
    
    this.resultAdapter = resultAdapter;
    this.modelIdentifier = modelIdentifier;
    this.messageType = messageType;
    this.messageInfo = messageInfo;
    this.parser = parser;
    this.model = model;
    this.identityRegistry = identityRegistry;
    this.tokenMapper = tokenMapper;
  }
  
  private void mapValue(HL7MessageParserEvent event)
  {
    // Apply the result adapter's token filters before the token is mapped
    resultAdapter.executeTokenFilters(segmentName, event);
    
    // The key comes from the event's field, component and subcomponent indexes together with the
    // identified segment name. A null key means the value has no mapping and is dropped.
    MapKey key = identityRegistry.identifyToken(modelIdentifier, messageInfo, messageType, segmentName, event.getFieldIndex(), event.getComponentIndex(), event.getSubcomponentIndex());
    if (key != null)
    {
      tokenMapper.mapToken(key, event.getText());
    }
  }
  
  public HL7MessageInfo getMessageInfo()
  {
    return messageInfo;
  }
  
  public void setMessageInfo(HL7MessageInfo messageInfo)
  {
    this.messageInfo = messageInfo;
  }
  
  public String getSegmentGroup()
  {
    return segmentGroup;
  }
  
  public void setSegmentGroup(String currentGroup)
  {
    this.segmentGroup = currentGroup;
  }
  
  //
  // HL7MessageParserListener interface methods
  //
  
  public void beginSegment(HL7MessageParserEvent event)
  {
    // Cleared first so that an unidentified segment does not map its values under the previous
    // segment's name.
    segmentName = null;
    
    String segmentText = parser.getCurrentSegment();
    // The registry gets the parser's raw text for the current segment along with the segment name
    // and the current group.
    SegmentInfo segmentInfo = identityRegistry.identifySegment(messageInfo, messageType, event.getSegmentName(), getSegmentGroup(), segmentText);
    
    if (segmentInfo != null)
    {
      // Update segment group here
      if (segmentInfo.isNewGroup())
      {
        // A segment that opens a group becomes the group for the segments that follow. A segment
        // that ends a group switches back to the group named in its info.
        setSegmentGroup(segmentInfo.getSegmentName());
      }
      else if (segmentInfo.isEndGroup())
      {
        setSegmentGroup(segmentInfo.getGroupName());
      }
      
      segmentName = segmentInfo.getSegmentName();
    }
  }
  
  public void endSegment(HL7MessageParserEvent event)
  {
  }
  
  public void beginField(HL7MessageParserEvent event)
  {
  }
  
  public void repeatField(HL7MessageParserEvent event)
  {
    // A field repetition is mapped the same way as a completed field.
    mapValue(event);
  }
  
  public void endField(HL7MessageParserEvent event)
  {
    mapValue(event);
  }
  
  public void beginComponent(HL7MessageParserEvent event)
  {
  }
  
  public void endComponent(HL7MessageParserEvent event)
  {
    mapValue(event);
  }
  
  public void beginSubcomponent(HL7MessageParserEvent event)
  {
  }
  
  public void endSubcomponent(HL7MessageParserEvent event)
  {
    mapValue(event);
  }
}
