/*
 * Holds the tokens of one mapping file line. Instances are compared and hashed by the array's
 * contents, so equal lines match each other in hash-based collections.
 */
package gov.va.med.hds.hdr.transformer.hl7.mapping;

import java.util.Arrays;

/**
 * MappingFileMapInfo
 *
 * Map info holding the tokens of one mapping file line.
 *
 */
public class MappingFileMapInfo extends MapInfo
{
  private String[] mappingLine = null;
  
  public MappingFileMapInfo(String[] mappingLine)
  {
    this.mappingLine = mappingLine;
  }
  
  public String[] getMappingLine()
  {
    return mappingLine;
  }
  
  public void setMappingLine(String mappingLine[])
  {
    this.mappingLine = mappingLine;
  }
  
  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object obj)
  {
    // Two instances are equal when their arrays hold equal elements in the same order, or when
    // both arrays are null. An argument that is not a MappingFileMapInfo throws
    // ClassCastException.
    return Arrays.equals(mappingLine, ((MappingFileMapInfo)obj).getMappingLine());
  }
  
  /**
   * @see java.lang.Object#hashCode()
   */
  public int hashCode()
  {
    return Arrays.hashCode(mappingLine);
  }
}
