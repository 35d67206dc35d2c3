package gov.va.med.hds.hdr.common.rpc.broker;

import gov.ixlavia.common.util.DateTimeUtility;
import gov.va.med.hds.hdr.common.rpc.response.CHDRResponseObject;
import gov.va.med.hds.hdr.hl7.HL7DelimiterEncoder;
import gov.va.med.hds.hdr.hl7.parser.MessageParserException;
import gov.va.med.hds.hdr.transformer.adapter.hl7er7.DefaultResultAdapter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 *
 * Build client CHDR (Clinical Data Repository) response.
 */
public class CHDRClientBroker extends ClientRequestBroker {

    // HL7 CHDR specific segment names
    public static final String BATCH_HEADER_SEGMENT = "BHS";
    public static final String BATCH_TRAILER_SEGMENT = "BTS";

    public static final String QUERY_PARAMETER_DEFINITION = "QPD";
    public static final String RESPONSE_CONTROL_PARAMETER = "RCP";

    // HL7 CHDR specific values
    public static final int NO_MESSAGES_RETURNED_COUNT = 0;
    /**
     * Three components joined by the component separator: RSP, Z98 and QRY_Q01.
     */
    public static final String BATCH_NAME_ID_TYPE = "RSP" +
        HL7_COMPONENT_SEPARATOR +
        "Z98" +
        HL7_COMPONENT_SEPARATOR +
        "QRY_Q01";

    public static final String ERROR_BUILDING_RESPONSE =
        "CHDRClientBroker response build exception: EXCEPTION ";

    // HL7 segments parts
    protected String qpdSegment = null;
    protected String rcpSegment = null;

    // Class implementation
    protected int hL7MessageCount = 0;

    /**
     * Initializes transaction response.
     *
     * There is no failure mode so no need to return a subclass of
     * AppException.
     */
    @Override
    protected void initializeClientResponse() throws MessageParserException {
        workBuffer.setLength(0);
        // Passing "" as the comment leaves that last header field empty.
        buildResponseHeader(BATCH_HEADER_SEGMENT, BATCH_NAME_ID_TYPE, "");

        // The request's QPD and RCP segments are kept so that every reply, success or error, can
        // echo them.
        qpdSegment = DefaultResultAdapter.getFirstSegmentOccurence(message,
                QUERY_PARAMETER_DEFINITION);
        rcpSegment = DefaultResultAdapter.getFirstSegmentOccurence(message,
                RESPONSE_CONTROL_PARAMETER);

        // re-write segments with encoderChars
        if (!requestMessageDelimiters.equals("^~|\\&")) {
            qpdSegment =
                HL7DelimiterEncoder.reDelimitHL7StringWithNewDelimiters(
                    qpdSegment, requestMessageDelimiters,
                    "^~|\\&");
            rcpSegment =
                HL7DelimiterEncoder.reDelimitHL7StringWithNewDelimiters(
                    rcpSegment, requestMessageDelimiters,
                    "^~|\\&");

        }

    }

    /**
     * Handles a client request that could not be parsed.
     *
     * ERR code 207: Application Error
     *
     * @param aException
     * @return ByteBuffer
     */
    @Override
    protected ByteBuffer handleUnusableRequestError(Exception aException) {

        String exceptionMessage = aException.getMessage();
        if (null == exceptionMessage) {
            exceptionMessage = "";
        }

        String errorMessage = ("An error occurred parsing the client request, "
                + "Exception: EXCEPTION")
                .replaceFirst("EXCEPTION", Matcher.quoteReplacement(exceptionMessage));

        addErrorResponseToBuffer(workBuffer,
                ERROR_CODE_ID_CATCHALL, errorMessage, NO_MESSAGES_RETURNED_COUNT);

        return ByteBuffer.wrap(workBuffer.toString().getBytes());

    }

    /**
     * The creation of the command object failed.
     *
     * This may be a configuration problem, i.e. the command object is not
     * defined in the properties.
     *
     * ERR code 100.
     */
    @Override
    protected void handleCommandCreationError() {

        String errorMessage = ("An error occurred creating the command object, "
                + "Entry point: WHAT_CODE").replaceFirst("WHAT_CODE", whatCode);

        addErrorResponseToBuffer(workBuffer, ERROR_CODE_ID,
                errorMessage, NO_MESSAGES_RETURNED_COUNT);

    }

    /**
     * Executing the command object threw an exception.
     *
     * ERR code 207: Application Error
     */
    @Override
    protected void handleCommandExecutionError(Exception aException) {

        String exceptionMessage = aException.getMessage();
        if (null == exceptionMessage) {
            exceptionMessage = "";
        }

        String errorMessage =
                ("An error occurred during the execution of the command object, "
                        + "Exception: EXCEPTION")
                        .replaceFirst("EXCEPTION", Matcher.quoteReplacement(exceptionMessage));

        addErrorResponseToBuffer(workBuffer,
            ERROR_CODE_ID_CATCHALL, errorMessage, NO_MESSAGES_RETURNED_COUNT);

    }

    /**
     * Unexpected exception thrown during response building stage.
     *
     * ERR code 207: Application Error
     */
    @Override
    protected void handleBuildClientResponseError(Exception e) {

        String exceptionMessage = e.getMessage();
        if (null == exceptionMessage) {
            exceptionMessage = "";
        }

        String errorMessage = ERROR_BUILDING_RESPONSE.replaceFirst("EXCEPTION", Matcher.quoteReplacement(exceptionMessage));

        // Unlike the other handlers this reports hL7MessageCount. That is the count
        // buildClientResponse set before failing, or 0 if it never reached that point.
        addErrorResponseToBuffer(workBuffer, ERROR_CODE_ID_CATCHALL,
                errorMessage, hL7MessageCount);

    }

    /**
     * Adds error message to end the standard response buffer
     * 
     * @param aStringBuffer final request response
     * @param aErrorCodeID HL7 error code
     * @param aErrorMessage explicit error message
     * @param aMessageCount number of messages processed
     */
    private void addErrorResponseToBuffer(
            StringBuffer aStringBuffer, String aErrorCodeID,
            String aErrorMessage, int aMessageCount) {

        // Error reply order: ERR, then the echoed QPD and RCP, then BTS with the message count,
        // each ended by "\n".
        addERRSegmentToBuffer(aStringBuffer, true, aErrorCodeID, aErrorMessage);
        aStringBuffer.append("\n");

        aStringBuffer.append(qpdSegment).append("\n");
        aStringBuffer.append(rcpSegment).append("\n");

        // Build the Batch Trailer Segment
        aStringBuffer.append(BATCH_TRAILER_SEGMENT).append(HL7_FIELD_SEPARATOR);
        aStringBuffer.append(aMessageCount).append("\n");

    }


    /**
     * Builds the client response.
     *
     * @param Object
     * @return String
     * @exception Exception
     */
    @Override
    protected String buildClientResponse(Object aQueryResults)
            throws Exception {

        CHDRResponseObject cHDRResponseObject =
            (CHDRResponseObject) aQueryResults;

        ArrayList errors = cHDRResponseObject.getErrors();

        String observations = cHDRResponseObject.getObservations();

        // Message headers and errors

        int errorsCount = 0;

        if (errors != null) {

            errorsCount = errors.size();

            // All errors share one ERR segment: the name is written once, then each entry is added
            // with the flag false. Entries are separated by the repetition separator and only the
            // last is followed by "\n".
            if (errorsCount > 0) {

                workBuffer.append("ERR");

                for (int i = 0; i < errorsCount - 1; i++) {

                    addERRSegmentToBuffer(workBuffer, false,
                            ERROR_CODE_ID_CATCHALL, (String) errors.get(i));

                    workBuffer.append(HL7_REPEATING_FIELD_SEPARATOR);

                }

                addERRSegmentToBuffer(workBuffer, false, ERROR_CODE_ID_CATCHALL,
                        (String) errors.get(errorsCount - 1));

                workBuffer.append("\n");

            }

        }


        workBuffer.append(qpdSegment).append("\n");
        workBuffer.append(rcpSegment);

        // Build the Batch Messages Segment
        workBuffer.append(observations).append("\n");

        // Build the Batch Trailer Segment
        hL7MessageCount =
            DefaultResultAdapter.getSegmentCount(observations, "MSH");

        workBuffer.append(BATCH_TRAILER_SEGMENT).append(HL7_FIELD_SEPARATOR);
        // The trailer here has no trailing "\n", unlike the error path.
        workBuffer.append(hL7MessageCount);

        return workBuffer.toString();

    }

    /**
     * Builds "ignore" response.
     *
     * @return String - empty data "".
     */
    @Override
    protected String buildClientNoOpResponse() {

        // An empty string means nothing is sent back for an ignored request.
        return "";

    }

    /**
     * Build the client response header.
     */
    @Override
    protected void buildResponseHeader (String aHeaderType,
                String aBatchNameIdType, String aComment)
                throws MessageParserException {

        // Overrides the base header: the buffer is cleared, and the segment name is followed
        // directly by the fixed encoding characters.
        workBuffer.setLength(0);
        workBuffer.append(aHeaderType);
        // Write processing characters
        workBuffer.append("^~|\\&");
        workBuffer.append(HL7_FIELD_SEPARATOR);
        // Set receiving application/facility from request..swap sender
        workBuffer.append(HL7DelimiterEncoder.encodeHL7Delimiters(
            receivingApplication, "^~|\\&")).append(
            HL7_FIELD_SEPARATOR);
        workBuffer.append(HL7DelimiterEncoder.encodeHL7Delimiters(
            receivingFacility, "^~|\\&")).append(
            HL7_FIELD_SEPARATOR);
        // Set sender to receiver..processor
        workBuffer.append(HL7DelimiterEncoder.encodeHL7Delimiters(
            sendingApplication, "^~|\\&")).append(
            HL7_FIELD_SEPARATOR);
        workBuffer.append(HL7DelimiterEncoder.encodeHL7Delimiters(
            sendingFacility, "^~|\\&")).append(
            HL7_FIELD_SEPARATOR);
        // Set date to sending time
        workBuffer.append(DateTimeUtility.getCurrentTime()).append(
            HL7_FIELD_SEPARATOR);
        // Leave security blank
        workBuffer.append(HL7_FIELD_SEPARATOR);
        // Set message type
        workBuffer.append(aBatchNameIdType).append(HL7_FIELD_SEPARATOR);
        // Set comment
        workBuffer.append(aComment).append("\n");

    }

}
