/*
 * Builds a MapKey whose id joins the model id, message type and segment name with underscores,
 * followed by the field, component and subcomponent indexes joined with dots.
 */
package gov.va.med.hds.hdr.transformer.hl7.mapping;

/**
 * MappingInfoMapKeyFactory
 * 
 */
public class MappingInfoMapKeyFactory implements MapKeyFactory
{
  public static final int IDX_MODELID = 0;
  public static final int IDX_MESSAGETYPE = 1;
  public static final int IDX_SEGMENTNAME = 2;
  public static final int IDX_FIELDINDEX = 3;
  public static final int IDX_COMPONENTINDEX = 4;
  public static final int IDX_SUBCOMPONENTINDEX = 5;
  
  public MapKey create(Object[] keyData)
  {
    MapKey mapKey = new MapKey();
    // For example, {'M','ORU','OBX',5,1,0} gives the id 'M_ORU_OBX_5.1.0'. The last three slots
    // must hold Integer values, or the casts throw.
    mapKey.setId(keyData[IDX_MODELID] + "_" +
                   keyData[IDX_MESSAGETYPE] + "_" +
                   keyData[IDX_SEGMENTNAME] + "_" +
                   ((Integer)keyData[IDX_FIELDINDEX]).intValue() + "." +
                   ((Integer)keyData[IDX_COMPONENTINDEX]).intValue() + "." +
                   ((Integer)keyData[IDX_SUBCOMPONENTINDEX]).intValue());
    
    return mapKey;
  }
}
