/*
 * Builds the error replies for RDV requests. Two handlers write ER7-style segments (MSA, ERR, QAK,
 * RDF and a row) into the inherited work buffer, using the original message control id and query
 * tag. Command creation and execution failures instead become a dom4j error document that replaces
 * the query results and switches the entry point to the one configured for the ERROR code.
 */
package gov.va.med.hds.hdr.common.rpc.broker;

import java.nio.ByteBuffer;
import java.util.regex.Matcher;

import org.dom4j.DocumentHelper;

/**
 * A specialized client broker subclass that overrides the 
 * default error response handling methods to return an error
 * formated document back to the client.
 * 
 * @see gov.va.med.hds.hdr.common.rpc.broker.CDSDefaultClientBroker
 */
public class RDVClientBroker extends CDSDefaultClientBroker {
	
    public static final String TABLE_ROW_DATA_SEGMENT = "RDT";
    
    /**
     * Prefix put before the error text in a row, e.g. ERROR::Timeout for a message of Timeout.
     */
    public static final String RDV_ERROR = "ERROR" + "::";
	
    protected static final String XP_ERRORONREQUEST_PROPERTY = "errorOnRequest";
    
    protected ByteBuffer handleUnusableRequestError(Exception aException) {
    	
        // The placeholder is swapped through Matcher.quoteReplacement so a $ or backslash in the
        // exception text is copied literally; a null message becomes an empty string.
        String message = "An error occurred parsing the client request, Exception: " +
                            "EXCEPTION";
      
        // build the error response to be returned
        message = message.replaceFirst("EXCEPTION", Matcher.quoteReplacement(null == aException.getMessage() ? "" : aException.getMessage()));
        // MSA segment with fields split by ^: ack code AE, then the original control id and the
        // message.
        workBuffer.append("MSA").append("^");
        workBuffer.append("AE").append("^");
        workBuffer.append(originalMessageControlId).append("^");
        workBuffer.append(message).append("\n");
      
        // The same message is repeated in the ERR segment after the fixed OBR~~~207& prefix.
        workBuffer.append("ERR").append("^OBR~~~207&").append(message).append("\n");
      
        workBuffer.append("QAK").append("^").append(queryTag).append("^OK\n");
        
        // build the RDV specific row data segment
        workBuffer.append("RDF").append("^");
        workBuffer.append("1").append("^").append("\n");
        workBuffer.append(RDV_ERROR).append(message);
        workBuffer.append("\n");
      
        // getBytes encodes with the platform default charset.
        return ByteBuffer.wrap(workBuffer.toString().getBytes());
    }
	
    protected void handleCommandCreationError() {
        buildErrorResponse("An error occurred creating the command object, Entry point: " +
	                       "WHAT_CODE".replaceFirst("WHAT_CODE", whatCode),
					   "AE");
    }
    
    protected void handleCommandExecutionError(Exception aException) {
        buildErrorResponse("An error occurred during the execution of the command object, " +
	                        "Exception: EXCEPTION"
	                      .replaceFirst("EXCEPTION", Matcher.quoteReplacement(null == aException.getMessage() ? "" : aException.getMessage())),
					   "AR");
    }
    
    protected void buildErrorResponse(String aErrorMessage) {
        buildErrorResponse(aErrorMessage, "");
    }
    
    /**
     * The element's text is the message and its AckCode attribute the given code, which is empty
     * for the one-argument form; the new document becomes the query results.
     */
    protected void buildErrorResponse(String aErrorMessage, String aAcknowledgmentCode) {
        errorElement = DocumentHelper.createElement("error");
        errorElement.setText(aErrorMessage);
        errorElement.addAttribute("AckCode", aAcknowledgmentCode);
        queryResultsDocument = DocumentHelper.createDocument(errorElement);
        queryResults = queryResultsDocument;
	        
        // Replaces the current entry point with the HL7/ER7 rpcbroker entry point whose code is
        // ERROR.
        entryPoint = propertyMgr.getProperty("transformer/rpcbroker[@type='HL7' and @encoding='ER7']/entry-point[@code='WHAT_CODE']"
                .replaceFirst("WHAT_CODE", "ERROR"));
    }
    
    /**
     * Unlike the unusable-request handler, this one puts QAK before ERR, stores the text in
     * response instead of returning bytes, and writes the row as RDT^1^ERROR::message.
     */
    protected void handleBuildClientResponseError(Exception aException) {
        // Constuct the error response to return to the client 
        workBuffer.append("MSA").append("^");
        workBuffer.append("AE").append("^");
        workBuffer.append(originalMessageControlId).append("^");
        workBuffer.append("An error occurred processing the response").append("\n");
        workBuffer.append("QAK").append("^").append(queryTag);
        workBuffer.append("^OK\n");
        
        workBuffer.append("ERR").append("^OBR~~~207&");
        workBuffer.append("RDVClientBroker response build exception: ");
        workBuffer.append(aException.getMessage());
        workBuffer.append("\n");
        
        // build the RDV specific row data segment
        workBuffer.append("RDF").append("^");
        workBuffer.append("1").append("^").append("\n");
        workBuffer.append(TABLE_ROW_DATA_SEGMENT).append("^");
        workBuffer.append("1").append("^");
        workBuffer.append(RDV_ERROR).append(aException.getMessage()).append("\n");
        
        response = workBuffer.toString();
    }
}
