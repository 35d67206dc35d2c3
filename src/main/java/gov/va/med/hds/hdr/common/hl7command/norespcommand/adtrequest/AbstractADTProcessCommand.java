/*
 * Base for ADT commands. It reads single text values from a request document by XPath, and maps
 * the document's RPC what code to a domain or template read from PropertyMgr configuration.
 */
package gov.va.med.hds.hdr.common.hl7command.norespcommand.adtrequest;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.va.med.hds.hdr.common.hl7command.norespcommand.Command;
import gov.va.med.hds.hdr.service.adtprocess.AdtProcessException;

import org.dom4j.Document;
import org.dom4j.Node;

public abstract class AbstractADTProcessCommand 
implements Command {

    /**
     * Path to the value of the what parameter of the RPC instance in the graph document.
     */
    private static final String A_PARAM_WHAT = 
    "//graph/instance[@role='rpc' and @type='RemoteProcedureCall']/instance[@role='what' and @type='RPCParameter']/" +
    "attribute[@name='value' and @type='PlainText']/field[@name='value']";
	  
    private static final String A_MESSAGECONTROLID = 
      "//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']/attribute[@name='messageControlId' and @type='PlainText']/field[@name='value']";

    private static final String XP_WHATCODE_DOMAIN =
      "transformer/rpcbroker/what-code[@code='WHAT_CODE']/@domain";
    
    private static final String XP_WHATCODE_TEMPLATE =
      "transformer/rpcbroker/what-code[@code='WHAT_CODE']/@template";

    protected static final int DOMAIN_INDEX = 0;
    protected static final int SC_INDEX = 2;
    protected static final int DEST_INDEX = 3;
    
   public AbstractADTProcessCommand(PropertyElement entryPoint) {
	
   }
	
   /**
    * Returns the text of the first node matching path; a missing node raises AdtProcessException
    * rather than returning null.
    */
   private String getDocumentValue(Document document, String path) 
   throws AdtProcessException {
      Node node = document.selectSingleNode(path);
      if (node != null) {
         return node.getText(); 
      } 
      throw new AdtProcessException("Error getting document value.");
   }

   protected String getWhatCode(Document d)
   throws AdtProcessException {
      return getDocumentValue(d, A_PARAM_WHAT);
   }
   
   protected String getMessageControlId(Document d)
   throws AdtProcessException {
	  return getDocumentValue(d, A_MESSAGECONTROLID);   	
   }
   
   protected String getDomain(Document d) 
   throws AdtProcessException {
      String whatcode = getWhatCode(d);
      PropertyMgr pm = PropertyMgr.getInstance();
      
      String xpath = XP_WHATCODE_DOMAIN.replaceFirst("WHAT_CODE",whatcode);
      return pm.getProperty(xpath).getValue();
   }
   
   protected String getTemplate(Document d) 
   throws AdtProcessException {
      String whatcode = getWhatCode(d);
      PropertyMgr pm = PropertyMgr.getInstance();
      
      String xpath = XP_WHATCODE_TEMPLATE.replaceFirst("WHAT_CODE",whatcode);
      return pm.getProperty(xpath).getValue();
   }
}
