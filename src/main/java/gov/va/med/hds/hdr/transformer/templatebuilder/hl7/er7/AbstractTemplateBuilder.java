package gov.va.med.hds.hdr.transformer.templatebuilder.hl7.er7;

import gov.va.med.hds.hdr.busobj.vhim.common.Template;
import gov.va.med.hds.hdr.common.util.RegularExpressionHelper;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.hl7.HL7MessageInfoImpl;

import java.util.Hashtable;
import java.util.Map;

public abstract class AbstractTemplateBuilder {

  /**
   * name of the template to build.
   */
  protected String templateName;

  /**
   * this is the uninterpreted message text.
   */
  protected String message;

  /**
   * this message, tokenized into individual segments.
   */
  protected String segments[];

  /**
   * messageInfo is class with parsed-out values of certain fields in the message
   */
  protected HL7MessageInfo messageInfo;

  /**
   * Hashtable takes no null keys or values. Subclasses clear it at the end of each build.
   */
  protected Map<String, Template> data = new Hashtable<>();  

  protected AbstractTemplateBuilder(String templateName, String message) {
    this.templateName = templateName;
    this.message = message;
    segments = message.split("\r\n|\r|\n");
    // Must be set before getFieldText is used, since the field delimiter is read from it.
    this.messageInfo = new HL7MessageInfoImpl(message);
  }

  /**
   * get the text of the indicated field from the segment.
   *
   * @param pstr_Segment the segment text
   * @param pint_FieldIdx the field index
   * @return String - the String with the given field idx in the segment string, or null if there is no such field
   */
  protected String getFieldText(String pstr_Segment, int pint_FieldIdx) {
    // The delimiter is escaped because split takes a regex; a delimiter such as "|" would
    // otherwise be read as an operator.
    String[] array = pstr_Segment.split(RegularExpressionHelper.escape(messageInfo.getFieldDelimeter()));
    // Returns null past the end. Split drops trailing empty fields, so an empty last field also
    // reads as null.
    return array.length > pint_FieldIdx ? array[pint_FieldIdx] : null;
  }
  
  public abstract Object buildTemplate();
}
