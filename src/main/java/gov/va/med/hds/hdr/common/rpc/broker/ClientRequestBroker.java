/*
 * Runs one parsed ER7 request through a configured command and turns the result into an HL7
 * response byte buffer, leaving response text and error formatting to subclasses. ER7RequestBroker
 * passes the parsed request in through initialize. invoke then looks up the entry-point
 * configuration for the request's what code, asks CommandFactory for a command, executes it
 * against the request document and builds the response, calling the abstract handlers when a step
 * fails. All state lives in instance fields, and workBuffer is shared as scratch and fallback
 * response text between initialize, the header and segment helpers, the handlers and invoke.
 * initialize must run before invoke, because invoke reads propertyMgr, whatCode and
 * requestDocument.
 */
package gov.va.med.hds.hdr.common.rpc.broker;

import gov.ixlavia.common.logger.ErrorCode;
import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.common.util.DateTimeUtility;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.common.rpc.command.Command;
import gov.va.med.hds.hdr.common.rpc.command.CommandFactory;
import gov.va.med.hds.hdr.hl7.HL7DelimiterEncoder;
import gov.va.med.hds.hdr.hl7.HL7MessageInfoImpl;
import gov.va.med.hds.hdr.hl7.parser.MessageParserException;

import java.nio.ByteBuffer;

import org.dom4j.Document;

public abstract class ClientRequestBroker {

    /**
     * constants for message template replacement
     */
    public static final String WHAT_CODE = "WHAT_CODE";
    /**
     * Placeholder token embedded literally in the ERROR_* message constants below; WHAT_CODE also
     * appears, quoted, inside XP_ENTRYPOINT.
     */
    public static final String EXCEPTION = "EXCEPTION";

    /**
     * constants
     */
    public static final String MESSAGE_HEADER_SEGMENT = "MSH";
    /**
     * Segment name written by addMSASegmentToBuffer.
     */
    public static final String MESSAGE_ACKNOWLEDGMENT_SEGMENT = "MSA";
    /**
     * Segment name written by addERRSegmentToBuffer when its flag is true.
     */
    public static final String ERROR_SEGMENT = "ERR";
    /**
     * Appended as the last subcomponent of every ERR segment, and also used in CONTACT_HELP_DESK.
     */
    public static final String HL7_ERROR_CODE_TABLE_ID = "0357";
    public static final String FIXED_ERROR_SEGMENT_ID = "";
    /**
     * Ends each segment, for example the header built by buildResponseHeader.
     */
    public static final String HL7_SEGMENT_SEPARATOR = "\n";
    /**
     * Five delimiters in the order field, component, repetition, escape, subcomponent; the *_INDEX
     * constants pick them out, giving field '^', component '~', repetition '|', escape '\' and
     * subcomponent '&'.
     */
    public static final String HL7_DELIMITERS = "^~|\\&";
    public static final String ERROR_CODE_ID = "100";
    /**
     * Catch-all error code placed in CONTACT_HELP_DESK.
     */
    public static final String ERROR_CODE_ID_CATCHALL = "207";
    public static final int HL7_FIELD_INDEX = 0;
    public static final int HL7_COMPONENT_INDEX = 1;
    public static final int HL7_REPEATING_FIELD_INDEX = 2;
    public static final int HL7_ESCAPE_INDEX = 3;
    public static final int HL7_SUBCOMPONENT_INDEX = 4;
    /**
     * Each separator is a one-character substring at its index, for example substring(0, 1) of
     * "^~|\&" is "^"; these fixed characters, not requestMessageDelimiters, are what the builders
     * in this class write.
     */
    public static final String HL7_FIELD_SEPARATOR = HL7_DELIMITERS.substring(HL7_FIELD_INDEX, HL7_FIELD_INDEX + 1);
    public static final String HL7_COMPONENT_SEPARATOR = HL7_DELIMITERS.substring(HL7_COMPONENT_INDEX, HL7_COMPONENT_INDEX + 1);
    public static final String HL7_SUBCOMPONENT_SEPARATOR = HL7_DELIMITERS.substring(HL7_SUBCOMPONENT_INDEX, HL7_SUBCOMPONENT_INDEX + 1);
    public static final String HL7_REPEATING_FIELD_SEPARATOR = HL7_DELIMITERS.substring(HL7_REPEATING_FIELD_INDEX, HL7_REPEATING_FIELD_INDEX + 1);
    public static final String HL7_ESCAPE_CHARACTER = HL7_DELIMITERS.substring(HL7_ESCAPE_INDEX, HL7_ESCAPE_INDEX + 1);
    // "TBR" message type
    // "R08" message code (trigger event)
    public static final String MESSAGE_CONTROL_ID = "TBR~R08";
    public static final String ACKNOWLEDGMENT_CODE = "AckCode";
    public static final String ACKNOWLEDGMENT_CODE_APPLICATION_ACCEPT = "AA";
    public static final String ACKNOWLEDGMENT_CODE_APPLICATION_ERROR = "AE";
    public static final String ACKNOWLEDGMENT_CODE_APPLICATION_REJECT = "AR";
    public static final String ACKNOWLEDGMENT_CODE_COMMON_ACCEPT = "CA";
    public static final String ACKNOWLEDGMENT_CODE_COMMON_ERROR = "CE";
    public static final String ACKNOWLEDGMENT_CODE_COMMON_REJECT = "CR";

    /**
     * error messages
     */
    public static final String ERROR_PARSING_CLIENT_RPC = "An error occurred parsing the client request, Exception: " + EXCEPTION;
    /**
     * invoke logs these messages with ".\n" appended and does not replace the placeholder token.
     */
    public static final String ERROR_CREATING_COMMAND = "An error occurred creating the command object, Entry point: " + WHAT_CODE;
    public static final String ERROR_EXECUTING_COMMAND = "An error occurred during the execution of the command object, Exception: " + EXCEPTION;
    public static final String ERROR_BUILDING_CLIENT_RESPONSE = "An error occurred building the client response, Exception: " + EXCEPTION;
    public static final String ERROR_PROCESSING_RESPONSE = "An error occurred processing the response";

    /**
     * An error occurred that cannot be resolved by the submitting application. The next step for the submitter is to contact the help desk.
     */
    public static final String CONTACT_HELP_DESK = "contact help desk: 1-800-555-0100.^^^" + ERROR_CODE_ID_CATCHALL + "~Application internal error~HL7 Table " + HL7_ERROR_CODE_TABLE_ID + HL7_SEGMENT_SEPARATOR;

    /**
     * Request element tags
     */
    public static final String ERROR_ELEMENT_NAME = "error";
    public static final String REQUEST_ELEMENT_NAME = "request";
    public static final String RESPONSE_ROOT_ELEMENT_NAME = "response";

    /**
     * XPath Expressions
     */
    protected static final String XP_ENTRYPOINT = "transformer/rpcbroker[@type='HL7' and @encoding='ER7']/entry-point[@code='" + WHAT_CODE + "']";
    protected static final String ERROR_WHAT_CODE = "ERROR";
    /**
     * Any child property with this name on the entry point makes invoke return
     * buildClientNoOpResponse instead of building from the query results.
     */
    protected static final String XP_IGNORE_PROPERTY = "ignore";
    protected final static String STYLESHEET = "stylesheet";

    /**
     * initialized from PropertyMgr
     */
    protected PropertyElement entryPoint = null;

    /**
     * initialized from CommandFactory. The CommandFactory is a singleton.
     */
    protected CommandFactory commandFactory = null;
    /**
     * Created by getCommand and executed at most once per invoke call.
     */
    protected Command command = null;

    /**
     * initialized from ER7RequestBroker
     */
    protected PropertyMgr propertyMgr = null;
    protected Document requestDocument = null;
    protected String queryTag = null;
    /**
     * Selects the entry point; the ER7RequestBroker getters return "" rather than null when the
     * element is absent.
     */
    protected String whatCode = null;
    protected String originalMessageControlId = null;
    protected String sendingApplication = null;
    protected String sendingFacility = null;
    protected String receivingApplication = null;
    protected String receivingFacility = null;
    protected String message = null;
    /**
     * Five characters copied from the request in the same positional order as HL7_DELIMITERS, so
     * the *_INDEX constants apply to both strings.
     */
    protected String requestMessageDelimiters = null;

    /**
     * local
     */
    protected StringBuffer workBuffer = new StringBuffer();
    /**
     * Cleared when command creation fails so that execution is skipped; nothing in this class sets
     * it back to true.
     */
    protected boolean continueProcessing = true;

    /**
     * Response
     */
    protected String response = "";
    /**
     * Stays null unless the command runs and returns a value; null sends invoke to the workBuffer
     * fallback.
     */
    protected Object queryResults = null;

    /**
     * This method initializes all data types defined in ClientRequestBroker that are not initialized by the super class.
     */
    protected abstract void initializeClientResponse() throws Exception;

    /**
     * ER7RequestBroker.invoke calls this when its own setup fails after this broker was created,
     * and the returned buffer becomes the whole reply.
     */
    protected abstract ByteBuffer handleUnusableRequestError(Exception aException);

    /**
     * This method handles exceptions that occur during command creation.
     */
    protected abstract void handleCommandCreationError();

    /**
     * This method handles exceptions that occur during command execution.
     */
    protected abstract void handleCommandExecutionError(Exception aException);

    /**
     * This method builds the client response based on the query results and returns it as a String.
     * @param aQueryResults
     * @return String
     */
    protected abstract String buildClientResponse(Object aQueryResults) throws Exception;

    /**
     * The no op response
     */
    protected abstract String buildClientNoOpResponse();
   
    /**
     * This method handles exceptions that occur during response building.
     */
    protected abstract void handleBuildClientResponseError(Exception aException);

    /**
     * This method initializes data elements common to all ClientRequestBroker implementations.
     * Note: it is a non-abstract method.
     */
    protected void initialize(ER7RequestBroker aER7RequestBroker) {

        // With a null argument every field keeps its previous value and requestMessageDelimiters
        // is not computed.
        if (aER7RequestBroker != null) {

            // initialize data elements
            propertyMgr = aER7RequestBroker.getPropertyMgr();
            requestDocument = aER7RequestBroker.getRequestDocument();
            sendingApplication = aER7RequestBroker.getSendingApplication();
            sendingFacility = aER7RequestBroker.getSendingFacility();
            receivingApplication = aER7RequestBroker.getReceivingApplication();
            receivingFacility = aER7RequestBroker.getReceivingFacility();
            whatCode = aER7RequestBroker.getWhatCode();
            originalMessageControlId = aER7RequestBroker.getOriginalMessageControlId();
            queryTag = aER7RequestBroker.getQueryTag();
            message = aER7RequestBroker.getMessage();

            // compute HL7 delimiters once to avoid future calculations
            workBuffer.setLength(0);
            workBuffer.append(HL7MessageInfoImpl.getFieldDelimeter(message));
            workBuffer.append(HL7MessageInfoImpl.getComponentSeparator(message));
            workBuffer.append(HL7MessageInfoImpl.getRepetitionSeparator(message));
            workBuffer.append(HL7MessageInfoImpl.getEscapeCharacter(message));
            workBuffer.append(HL7MessageInfoImpl.getSubcomponentSeparator(message));
            // workBuffer is not cleared after this, so it still holds the five delimiter
            // characters when later builders append to it.
            requestMessageDelimiters = workBuffer.toString();
        }
    }

    /**
     * Requires entryPoint to be set already; invoke assigns it just before the call. The factory
     * and command are stored in fields as well as returned.
     */
    protected Command getCommand() throws Exception {

        // Get the factory
        this.commandFactory = CommandFactory.getInstance();

        // use command factory to create appropriate command
        this.command = commandFactory.createCommand(entryPoint);

        return this.command;
    }

    // ER7
    protected void buildResponseHeader(String aHeaderType, String aMessageType, String aVersion) throws MessageParserException {
		
        // Appends to workBuffer without clearing it, so the caller decides what comes before the
        // header. The type is followed by all five delimiters, whose first character '^' acts as
        // MSH-1 and the remaining four as MSH-2.
        workBuffer.append(aHeaderType);
        workBuffer.append(HL7_DELIMITERS);
    
        workBuffer.append(HL7_FIELD_SEPARATOR);
        // The request's receiving application and facility fill the first two slots, and its
        // sending pair fills the next two, so the response is addressed back to the sender; each
        // value passes through HL7DelimiterEncoder with HL7_DELIMITERS.
        workBuffer.append(HL7DelimiterEncoder.encodeHL7Delimiters(receivingApplication, HL7_DELIMITERS));

        workBuffer.append(HL7_FIELD_SEPARATOR);
        workBuffer.append(HL7DelimiterEncoder.encodeHL7Delimiters(receivingFacility, HL7_DELIMITERS));

        workBuffer.append(HL7_FIELD_SEPARATOR);
        workBuffer.append(HL7DelimiterEncoder.encodeHL7Delimiters(sendingApplication, HL7_DELIMITERS));
			
        workBuffer.append(HL7_FIELD_SEPARATOR);
        workBuffer.append(HL7DelimiterEncoder.encodeHL7Delimiters(sendingFacility, HL7_DELIMITERS));
	
        workBuffer.append(HL7_FIELD_SEPARATOR);
        // Timestamp from DateTimeUtility; the next separator opens the empty security field.
        workBuffer.append(DateTimeUtility.getCurrentTime());
	
        // security
        workBuffer.append(HL7_FIELD_SEPARATOR);

        // message type group field
        workBuffer.append(HL7_FIELD_SEPARATOR);
        workBuffer.append(aMessageType);
        // The control ID that follows is System.currentTimeMillis(), so two headers built in the
        // same millisecond get the same ID.
        workBuffer.append(HL7_FIELD_SEPARATOR);

        // message control ID
        workBuffer.append(System.currentTimeMillis());
        
        // processing ID
        workBuffer.append(HL7_FIELD_SEPARATOR);
        // Processing ID is always "T".
        workBuffer.append("T");
	
        // version ID
        workBuffer.append(HL7_FIELD_SEPARATOR);
        workBuffer.append(aVersion);
        workBuffer.append(HL7_FIELD_SEPARATOR);
	
        // add the empty trailing fields before the country code
        appendHL7FieldSeparators(workBuffer, 4);
        // The separator after the version plus the four from the helper make five, so four empty
        // fields separate the version from "USA", which lands in MSH-17; the segment then ends
        // with "\n".
        workBuffer.append("USA");
        workBuffer.append(HL7_SEGMENT_SEPARATOR);
        
    }

    protected ByteBuffer invoke() {
        // use query tag to identify the utility to be used
        entryPoint = propertyMgr.getProperty(XP_ENTRYPOINT.replace("'" + WHAT_CODE + "'", toXPathLiteral(whatCode)));
        return invoke(entryPoint);
    }

    /**
     * Quotes a value as an XPath string literal: "ABC" becomes 'ABC', O'Hara becomes "O'Hara", and
     * a'b"c, which holds both kinds of quote, becomes concat('a',"'",'b"c').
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
    
    protected ByteBuffer invoke(PropertyElement aEntryPoint) {

        // initializeClientResponse runs before the entry point and command are set; any exception
        // from these three steps is treated as a command-creation failure.
        try {

            // initialize client response elements
            initializeClientResponse();

            // override entryPoint
            this.entryPoint = aEntryPoint;

            // get the command object
            command = getCommand();
        }
        catch (Exception e) {

            // SRVR_004 marks creation errors, SRVR_005 execution errors and SRVR_006 response
            // errors.
            logIMSException(ERROR_CREATING_COMMAND + ".\n", e, getClass().getName(), ErrorCode.SRVR_004);

            handleCommandCreationError();

            // Don't attempt to execute the command.
            continueProcessing = false;
        }

        // If there is no reason to continue processing, don't execute the command.
        if (continueProcessing) {

            // If execute throws, queryResults keeps its earlier value, which on a fresh instance
            // is null, so the response falls back to workBuffer.
            try {
                // execute the command
                queryResults = command.execute(requestDocument);
            }
            catch (Exception e) {

                logIMSException(ERROR_EXECUTING_COMMAND + ".\n", e, getClass().getName(), ErrorCode.SRVR_005);

                handleCommandExecutionError(e);
            }
        }

        // A null entryPoint makes getChildProperties throw a NullPointerException, which the catch
        // below turns into the workBuffer fallback.
        try {

            // Check to see if response should be ignored.
            if (entryPoint.getChildProperties(XP_IGNORE_PROPERTY).length == 0) {

                // build client response and return it
                if (queryResults != null) {

                    // build client response and return it
                    response = buildClientResponse(queryResults);
                }
                else {
                    // With no results, the reply is whatever initialize, the builders and the
                    // error handlers have left in workBuffer.
                    response = workBuffer.toString();
                }
            }
            else {
                response = buildClientNoOpResponse();
            }
        }
        catch (Exception e) {

            logIMSException(ERROR_PROCESSING_RESPONSE + ".\n", e, getClass().getName(), ErrorCode.SRVR_006);

            handleBuildClientResponseError(e);

            // The handler may append an error response to workBuffer before it is taken as the
            // reply.
            response = workBuffer.toString();
        }

        // String.getBytes uses the platform default charset.
        return ByteBuffer.wrap(response.getBytes());
    }

    protected void appendHL7FieldSeparators(StringBuffer aStringBuffer, int aFieldSeparatorCount) {
        appendMultipleStringsToBuffer(HL7_FIELD_SEPARATOR, aStringBuffer, aFieldSeparatorCount);
    }

    protected void appendHL7ComponentSeparators(StringBuffer aStringBuffer, int aComponentSeparatorCount) {
        appendMultipleStringsToBuffer(HL7_COMPONENT_SEPARATOR, aStringBuffer, aComponentSeparatorCount);
    }

    protected void appendHL7SubComponentSeparators(StringBuffer aStringBuffer, int aSubComponentSeparatorCount) {
        appendMultipleStringsToBuffer(HL7_SUBCOMPONENT_SEPARATOR, aStringBuffer, aSubComponentSeparatorCount);
    }

    protected void appendHL7RepeatingFieldSeparators(StringBuffer aStringBuffer, int aRepeatingFieldSeparatorCount) {
        appendMultipleStringsToBuffer(HL7_REPEATING_FIELD_SEPARATOR, aStringBuffer, aRepeatingFieldSeparatorCount);
    }

    /**
     * A count of zero or less appends nothing; for example a count of 4 with "^" appends "^^^^".
     */
    protected void appendMultipleStringsToBuffer(String aStringToAppend, StringBuffer aStringBuffer, int aCount) {

        for (int i = 0; i < aCount; i++) {
            aStringBuffer.append(aStringToAppend);
        }
    }
    /**
     * The four context values are passed in a fixed order: whatCode, originalMessageControlId,
     * sendingApplication, receivingApplication. The value returned by getIMSException is not used.
     */
    protected void logIMSException(String aMessage, Exception aException, String aClass, ErrorCode aErrorCode) {

        IMSException.getIMSException(aMessage, aException, aException.getMessage(), aClass, aErrorCode,
        new String[]{
            whatCode,
            originalMessageControlId,
            sendingApplication,
            receivingApplication
        });
    }
    
    // HL7 MSA
    protected void addMSASegmentToBuffer(StringBuffer aStringBuffer, String aMessageControlId, String aErrorMessage) {
    
        // Writes, for example, "MSA^AE^123^text": the code is always AE, and no segment separator
        // is added.
        aStringBuffer.append(MESSAGE_ACKNOWLEDGMENT_SEGMENT);

        aStringBuffer.append(HL7_FIELD_SEPARATOR);
        aStringBuffer.append(ACKNOWLEDGMENT_CODE_APPLICATION_ERROR);

        aStringBuffer.append(HL7_FIELD_SEPARATOR);
        aStringBuffer.append(aMessageControlId);

        aStringBuffer.append(HL7_FIELD_SEPARATOR);
        aStringBuffer.append(aErrorMessage);
    }
    
    // HL7 ERR
    protected void addERRSegmentToBuffer(StringBuffer aStringBuffer, 
    boolean aAddErrorSegmentCode, String aErrorCodeID, String aErrorMessage) {

        // With the flag false the "ERR" name is left out, so the fields continue a segment the
        // caller has already started. With true, code "207" and text "X", the output is
        // "ERR^~~~207&X&0357", with the code, text and table as '&' subcomponents.
        if (aAddErrorSegmentCode)
            aStringBuffer.append(ERROR_SEGMENT);

        // ERR.1 - ERR segment ID.
        aStringBuffer.append(HL7_FIELD_SEPARATOR);
        aStringBuffer.append(FIXED_ERROR_SEGMENT_ID);
        aStringBuffer.append(HL7_COMPONENT_SEPARATOR);

        // ERR.2, ERR.3  - left blank
        appendHL7ComponentSeparators(aStringBuffer, 2);

        // ERR.4.1 - Error identifier
        // use Health Level 7 error code table
        aStringBuffer.append(aErrorCodeID);
        aStringBuffer.append(HL7_SUBCOMPONENT_SEPARATOR);

        // ERR.4.2 - text of error.
        aStringBuffer.append(aErrorMessage);
        aStringBuffer.append(HL7_SUBCOMPONENT_SEPARATOR);

        // ERR.4.3 - error coding system.
        // NOTE: table 0357 is the Health Level 7 error code table and is being used
        aStringBuffer.append(HL7_ERROR_CODE_TABLE_ID);
    }
}
