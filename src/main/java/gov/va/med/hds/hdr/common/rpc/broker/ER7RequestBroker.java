/*
 * Turns one raw ER7 message into a template-based XML request document, pulls routing fields from
 * it, and hands it to a ClientRequestBroker chosen by sending application, which produces the
 * response bytes. invoke goes step by step: read the message, let a ResultAdapter find its message
 * type, look up that type's template in PropertyMgr configuration, adapt the message, then extract
 * the elements, which the getters expose as text for ClientRequestBroker.initialize. Sending
 * application, message control ID and what code are always required. The query tag is required
 * except for two named senders. Whatever the outcome, logQueryAudit records the request and
 * response details in a thread-local Hashtable.
 */
package gov.va.med.hds.hdr.common.rpc.broker;

import gov.ixlavia.common.logger.AuditLocalThread;
import gov.ixlavia.common.logger.ErrorCode;
import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapter;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapterFactory;

import java.nio.ByteBuffer;
import java.util.Hashtable;

import org.dom4j.Document;
import org.dom4j.Element;

public class ER7RequestBroker implements RequestBroker {

    // placeholder for the element path in error messages
    public static final String ELEMENT = "ELEMENT";

    /**
     * The quoted 'MESSAGE_TYPE' placeholder is replaced, quotes included, by toXPathLiteral's
     * output.
     */
    private static final String XP_RPCTEMPLATE = "transformer/mapping-type-codes/mapping-type-code"
            + "[@message-type='MESSAGE_TYPE']/@template";

    /**
     * Each path below selects a field value under the graph's RemoteProcedureCall instance; who
     * and what are child RPCParameter instances, the others are attributes of the RPC itself.
     */
    private static final String XP_WHO = "//graph/instance[@role='rpc' and @type='RemoteProcedureCall']"
            + "/instance[@role='who' and @type='RPCParameter']/attribute[@name='value' and @type='PlainText']/field[@name='value']";
    private static final String XP_WHATCODE = "//graph/instance[@role='rpc' and @type='RemoteProcedureCall']"
            + "/instance[@role='what' and @type='RPCParameter']/attribute[@name='value' and @type='PlainText']/field[@name='value']";
    private static final String XP_QUERY_TAG = "//graph/instance[@role='rpc' and @type='RemoteProcedureCall']"
            + "/attribute[@name='queryTag' and @type='PlainText']/field[@name='value']";
    private static final String XP_MESSAGE_CONTROL_ID = "//graph/instance[@role='rpc' and @type='RemoteProcedureCall']"
            + "/attribute[@name='messageControlId' and @type='PlainText']/field[@name='value']";
    private static final String XP_SENDING_APPLICATION = "//graph/instance[@role='rpc' and @type='RemoteProcedureCall']"
            + "/attribute[@name='sendingApplication' and @type='PlainText']/field[@name='value']";
    private static final String XP_RECEIVING_APPLICATION = "//graph/instance[@role='rpc' and @type='RemoteProcedureCall']"
            + "/attribute[@name='receivingApplication' and @type='PlainText']/field[@name='value']";
    private static final String XP_SENDING_FACILITY = "//graph/instance[@role='rpc' and @type='RemoteProcedureCall']"
            + "/attribute[@name='sendingFacility' and @type='PlainText']/field[@name='value']";
    private static final String XP_RECEIVING_FACILITY = "//graph/instance[@role='rpc' and @type='RemoteProcedureCall']"
            + "/attribute[@name='receivingFacility' and @type='PlainText']/field[@name='value']";

    private static final String MESSAGE_TYPE = "MESSAGE_TYPE";
    private static final String ELEMENT_NOT_FOUND_IN_REQUEST = "Could not find request element 'ELEMENT'";
    private static final String ELEMENT_NOT_FOUND_IN_GRAPH = "Could not find element in graph.\nGraph: \n";
    private static final String ERROR_ON_MESSAGE_TYPE = "There is no mapping type code for message type of "
            + MESSAGE_TYPE
            + ".Please update the mapping type codes in the application configuraiton file and restart the framework.";
    private ResultAdapter resultAdapter;
    private PropertyElement rpcTemplateElement;
    
    /**
     * These fields are overwritten on each invoke call and hold one request's state at a time.
     */
    private PropertyMgr propertyMgr;
    private Document requestDocument;
    private Element who;
    private Element whatCode;
    private Element queryTag;
    private Element originalMessageControlId;
    private Element sendingApplication;
    private Element sendingFacility;
    private Element receivingApplication;
    private Element receivingFacility;
    
    private String message;

    public PropertyMgr getPropertyMgr() {
        return propertyMgr;
    }

    public Document getRequestDocument() {
        return requestDocument;
    }

    /**
     * Returns "" for a null element, so no getter below returns null; the catch in invoke relies
     * on this when elements were never found.
     */
    public String getElementText(Element aElement) {

        String returnValue = "";

        if (null != aElement) {
            returnValue = aElement.getText();
        }

        return returnValue;
    }

    public String getWhatCode() {
        return getElementText(whatCode);
    }

    public String getQueryTag() {
        return getElementText(queryTag);
    }

    public String getOriginalMessageControlId() {
        return getElementText(originalMessageControlId);
    }

    public String getSendingApplication() {
        return getElementText(sendingApplication);
    }

    public String getSendingFacility() {
        return getElementText(sendingFacility);
    }

    public String getReceivingApplication() {
        return getElementText(receivingApplication);
    }

    public String getReceivingFacility() {
        return getElementText(receivingFacility);
    }
    
    public String getMessage() {
        return message;
    }

    /**
     * Invocation method.
     */
    public ByteBuffer invoke(ByteBuffer bMessage) {
    	// clientRequestBroker stays null until the factory call succeeds, which decides whether a
    	// failure can still get a formatted error reply.
    	ClientRequestBroker clientRequestBroker = null;
    	String messageType = null;
    	String templateName = null;
    	// Empty reply returned when failure happens before a client broker exists.
    	ByteBuffer response = ByteBuffer.wrap(new String("").getBytes());
        try {
            // get instance of property mgr
            propertyMgr = PropertyMgr.getInstance();
            
            // Decodes the entire backing array with the platform default charset, so bMessage must
            // be array-backed and hold exactly the message.
            message = new String(bMessage.array());
            // Get the appropriate result adapter for this request
            resultAdapter = ResultAdapterFactory.createResultAdapter(message);

            // Determine the message type and obtain the associated template name  
            messageType = resultAdapter.getMessageType(message);
            // A message type of ADT, for example, selects
            // mapping-type-code[@message-type='ADT']/@template.
            rpcTemplateElement = propertyMgr.getProperty(XP_RPCTEMPLATE.replace("'" + MESSAGE_TYPE + "'", toXPathLiteral(messageType)));
            // A missing entry or an empty template value aborts with InvocationException;
            // templateName is assigned inside the condition.
            if(rpcTemplateElement == null || (templateName = rpcTemplateElement.getValue()).length() == 0) {
            	throw new InvocationException(ERROR_ON_MESSAGE_TYPE.replaceAll(MESSAGE_TYPE, messageType));
            }

            // Adapt the message into the template based request document
            requestDocument = (Document) resultAdapter.adapt(message, templateName);

            // A missing required element throws InvalidParameterException before any client broker
            // is chosen, so that request gets the empty reply.
            sendingApplication = getDocumentElement(requestDocument, XP_SENDING_APPLICATION, true);
            sendingFacility = getDocumentElement(requestDocument, XP_SENDING_FACILITY, false);
            receivingApplication = getDocumentElement(requestDocument, XP_RECEIVING_APPLICATION, false);
            receivingFacility = getDocumentElement(requestDocument, XP_RECEIVING_FACILITY, false);
            originalMessageControlId = getDocumentElement(requestDocument, XP_MESSAGE_CONTROL_ID, true);
            whatCode = getDocumentElement(requestDocument,XP_WHATCODE, true);
            who = getDocumentElement(requestDocument, XP_WHO, false);

            // get request broker for message
            clientRequestBroker = ClientBrokerFactory.createClientBroker(getSendingApplication(), this);

            // query tag not required by CHDR sender or LAB sender, all other use models require it
            if(!getSendingApplication().equals("CHDR SENDER") && !getSendingApplication().equals("CHDR LAB SENDER"))
                queryTag = getDocumentElement(requestDocument, XP_QUERY_TAG, true);

            // initialize the client request broker
            clientRequestBroker.initialize(this);

            // invoke the request broker
            response = clientRequestBroker.invoke();
        } catch (Exception e) {
            // The getters return "" for elements that were never found, so this logging call works
            // at any failure point.
            IMSException.getIMSException(e, message, "ER7RequestBroker.invoke", ErrorCode.SRVR_003, 
            new String[]{getSendingApplication(), getReceivingApplication(), getWhatCode(), getOriginalMessageControlId()});
            
            // At least return the response on the request that can be handled
            if (clientRequestBroker != null) {
                // The handler's buffer replaces the empty default reply.
                response = clientRequestBroker.handleUnusableRequestError(e);
            }
        }
        finally {
          // Runs on both the success and the failure path, recording whatever fields were set
          // before the exception.
          logQueryAudit(response);
        }
        return response;
    }
    
    /**
     * Log Query Audit.
     *
     * @param response The response
     */
    private void logQueryAudit(ByteBuffer response) {
      // Only values that exist are put, so keys for missing elements keep whatever the
      // thread-local table already held.
      Hashtable<String, Object> auditInfo = 
        (Hashtable<String, Object>) AuditLocalThread.getAuditLocal().get();

      // requestMsg
      if (null != message) {
          auditInfo.put("requestMsg", message);  
      }
      
      // sendingApplication
      if (null != sendingApplication) {
          auditInfo.put("sendingApplication", sendingApplication.getTextTrim());  
      }
      
      // sendingFacility
      String facility = null;
      if (null != sendingFacility) {
          facility = sendingFacility.getTextTrim();
          auditInfo.put("sendingFacility", facility);  
      }
      
      // receivingApplication
      if (null != receivingApplication) {
          auditInfo.put("receivingApplication", receivingApplication.getTextTrim());  
      }
      
      // originalMessageControlId
      if (null != originalMessageControlId) {
          auditInfo.put("originalMessageControlId", originalMessageControlId.getTextTrim());  
      }
      
      // purpose
      if (null != whatCode) {
          auditInfo.put("purpose", whatCode.getTextTrim());  
      }
      // requester 
      if (null != who) {
          // Each sequence of char 255, 'F', char 255 in the who text becomes '~' before the text
          // is split.
          String xmlEscChar = Character.toString((char)255);
          String requesterString = who.getTextTrim().replaceAll(xmlEscChar+"F"+xmlEscChar, "~");
          if (null != requesterString) {
              auditInfo.put("requesterString", requesterString);
              // A limit of 3 keeps any further '~' in the last part: "X~Smith~500~Y" gives
              // requester "Smith" and facility "500~Y".
              String[] requesterInfo = requesterString.split("~", 3);
              auditInfo.put("requester", requesterInfo.length > 1 ? requesterInfo[1] : "");
              // The requester's facility is used only when the sending facility is missing or
              // blank, and "No Facility" is used when that part is absent or empty.
              if (null == facility || 0 == facility.length()) {
                  auditInfo.put("sendingFacility", (requesterInfo.length > 2 && 0 < requesterInfo[2].length() ? requesterInfo[2] : "No Facility"));
              }
          }
      }
      
      // response
      if (null != response) {
          // Size is the buffer limit in bytes.
          auditInfo.put("responseSize", new Integer(response.limit()));
          // Counts the pieces between control characters over the whole backing array; "A\nB\n"
          // gives 2, because split drops trailing empty strings.
          String[] segs = new String(response.array()).split("\\p{Cntrl}");
          auditInfo.put("responseLength", new Integer(segs.length));
      }
    }
    
    /**
     * Same quoting as in ClientRequestBroker: a value without ' is wrapped in ', a value without "
     * is wrapped in ", and any other value is built with concat.
     */
    private static String toXPathLiteral(String aValue) {
        if (aValue.indexOf('\'') < 0) {
            return "'" + aValue + "'";
        }
        if (aValue.indexOf('"') < 0) {
            return "\"" + aValue + "\"";
        }
        return "concat('" + aValue.replace("'", "',\"'\",'") + "')";
    }

    /**
     * selectSingleNode returns the first match. An optional element may come back null, and a
     * required one that is missing throws with its XPath in the message.
     */
    public static Element getDocumentElement(Document aRequestDocument, String aRequestElement, boolean aRequiredElement) throws InvalidParameterException {
        Element element = (Element) aRequestDocument.selectSingleNode(aRequestElement);

        // check if required element and throws invalid parameter exception if null
        if (aRequiredElement && null == element)
            throw new InvalidParameterException(ELEMENT_NOT_FOUND_IN_REQUEST.replaceFirst(ELEMENT, aRequestElement));

        return element;
    }
}
