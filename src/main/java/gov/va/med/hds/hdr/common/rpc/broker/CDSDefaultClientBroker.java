package gov.va.med.hds.hdr.common.rpc.broker;

import gov.ixlavia.common.util.DateTimeUtility;
import gov.va.med.hds.hdr.common.adapter.Adapter;
import gov.va.med.hds.hdr.common.adapter.xslt.XSLTAdapterFactory;
import gov.va.med.hds.hdr.hl7.parser.MessageParserException;

import java.nio.ByteBuffer;
import java.util.regex.Matcher;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 
 * Build client CDS (Clinical Data Service) response.
 */
public class CDSDefaultClientBroker extends ClientRequestBroker {

    // HL7 CDS specific segment names
    public static final String QUERY_ACKNOWLEDGMENT_SEGMENT = "QAK";
    public static final String TABLE_ROW_DEFINITION_SEGMENT = "RDF";

    // HL7 CDS specific values
    public static final String RDF_SEGMENT_FIELD_COUNT = "1";
    public static final String QUERY_RESPONSE_STATUS = "OK";
    public static final String MESSAGE_IGNORED = "Message Ignored\n";

    // Generic response parts
    public static final String MESSAGE_DATE_TIME_ELEMENT_NAME = "messageDateTime";
    public static final String MESSAGE_CONTROL_ID_ELEMENT_NAME = "messageControlId";

    public static final String CDS_HL7_VERSION = "2.3.1";

    // HL7 segments parts
    protected String messageType = null;

    // Class implementation
    protected Document queryResultsDocument = null;
    protected Document responseDocument = null;

    // Generic response parts
    protected Attribute attribute = null;
    protected Element messageDateTime = null;
    protected Element messageControlId = null;
    protected Element requestElement = null;
    protected Element errorElement = null;

    protected String templateName = null;

    /**
     * Initializes transaction response.
     * 
     * There is no failure mode so no need to return a subclass of
     * AppException.
     */
    @Override
    protected void initializeClientResponse() throws MessageParserException {
        // Clears anything left from an earlier use before the MSH header is written.
        workBuffer.setLength(0);
        buildResponseHeader("MSH", 
            "TBR~R08", CDS_HL7_VERSION);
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

        // quoteReplacement makes '$' and '\' in the exception text literal; without it
        // replaceFirst would read them as group references.
        String errorMessage = "An error occurred parsing the client request, "
                + "Exception: EXCEPTION".replaceFirst("EXCEPTION", Matcher.quoteReplacement(exceptionMessage));

        // Error reply segments go in the order MSA, ERR, QAK, RDF, each ended by "\n"; the same
        // order is used in handleBuildClientResponseError.
        addMSASegmentToBuffer(workBuffer, originalMessageControlId, errorMessage);
        workBuffer.append("\n");

        addERRSegmentToBuffer(workBuffer, true, ERROR_CODE_ID_CATCHALL, errorMessage);
        workBuffer.append("\n");

        addQAKSegmentToBuffer(workBuffer, queryTag, QUERY_RESPONSE_STATUS);
        workBuffer.append("\n");

        addRDFSegmentToBuffer(workBuffer, RDF_SEGMENT_FIELD_COUNT);
        workBuffer.append("\n");

        // Bytes use the platform default charset.
        return (ByteBuffer.wrap(workBuffer.toString().getBytes()));

    }

    /**
     * The creation of the command object failed.
     * 
     * This may be a configuration problem, i.e. the command object is not
     * defined in the properties.
     * 
     * UMLS action code: AE - Application error
     */
    @Override
    protected void handleCommandCreationError() {

        buildErrorResponse("An error occurred creating the command object, Entry point: WHAT_CODE"
                .replaceFirst("WHAT_CODE", whatCode), "AE");

    }

    /**
     * Executing the command object threw an exception.
     * 
     * UMLS action code: AR - Application reject
     */
    @Override
    protected void handleCommandExecutionError(Exception aException) {

        String exceptionMessage = aException.getMessage();
        if (null == exceptionMessage) {
            exceptionMessage = "";
        }

        String errorMessage =
                "An error occurred during the execution of the command object, "
                        + "Exception: EXCEPTION"
                                .replaceFirst("EXCEPTION", Matcher.quoteReplacement(exceptionMessage));

        buildErrorResponse(errorMessage, "AR");

    }

    /**
     * Build error response.
     * 
     * Removes all other requirements/knowledge out of the caller.
     * 
     * @param aErrorMessage
     * @param aAcknowledgmentCode
     */
    protected void buildErrorResponse(String aErrorMessage, String aAcknowledgmentCode) {

        // The error becomes the query results, and entryPoint switches to the ERROR entry point.
        // buildClientResponse then renders it with that entry point's stylesheet instead of the
        // request's.
        this.errorElement = DocumentHelper.createElement("error");
        this.errorElement.setText(aErrorMessage);
        this.errorElement.addAttribute("AckCode", aAcknowledgmentCode);

        this.queryResultsDocument = DocumentHelper.createDocument(this.errorElement);
        this.queryResults = queryResultsDocument;
        this.entryPoint = this.propertyMgr.getProperty(
            "transformer/rpcbroker[@type='HL7' and @encoding='ER7']/entry-point[@code='WHAT_CODE']"
                .replaceFirst("WHAT_CODE", "ERROR"));

    }

    /**
     * Builds the client response.
     * 
     * @param Object (Document)
     * @return String
     * @exception Exception
     */
    @Override
    protected String buildClientResponse(Object aQueryResults) throws Exception {

        // The cast fails with ClassCastException unless the results are a dom4j Document.
        this.queryResultsDocument = (Document) aQueryResults;

        // Create response document off of the request
        this.responseDocument = DocumentHelper.createDocument(DocumentHelper
                .createElement("response"));

        // Add the message time stamp
        this.messageDateTime = DocumentHelper
                .createElement(MESSAGE_DATE_TIME_ELEMENT_NAME);
        this.messageDateTime.setText(DateTimeUtility
                .getCurrentTime());
        this.responseDocument.getRootElement().add(
                this.messageDateTime);

        // Add the messageControlId
        this.messageControlId = DocumentHelper
                .createElement(MESSAGE_CONTROL_ID_ELEMENT_NAME);
        // The control id is the current time in milliseconds, so two responses built in the same
        // millisecond share an id.
        this.messageControlId.setText(System
                .currentTimeMillis()
                + "");
        this.responseDocument.getRootElement().add(
                this.messageControlId);

        // Add request data to the response message
        if (this.requestDocument != null) {
            // dom4j lets a node have only one parent, so the root is detached before it is added.
            // This leaves requestDocument without a root afterwards.
            this.requestElement = (Element) this.requestDocument
                    .getRootElement().detach();
            this.requestElement.setName("request");
            this.responseDocument.getRootElement()
                    .add(this.requestElement);
        }

        // Add query results to the root element
        this.responseDocument.getRootElement()
                .add(
                        this.queryResultsDocument.getRootElement().detach());

        // Get the template name
        String template = this.entryPoint.getChildProperties(
            "stylesheet")[0].getValue();

        // Create the adapter object.
        Adapter adapter = (new XSLTAdapterFactory(template))
                .createAdapter();

        // Run the transformation
        adapter.setInput(this.responseDocument);
        adapter.adapt();
        return (String) adapter.getResult();

    }

    /**
     * Builds "ignore" response.
     *  
     * @return String
     */
    @Override
    protected String buildClientNoOpResponse() {
        // Appends to whatever header initializeClientResponse left in workBuffer.
        addMSASegmentToBuffer(workBuffer, originalMessageControlId, MESSAGE_IGNORED);
        workBuffer.append("\n");

        addQAKSegmentToBuffer(workBuffer, queryTag, QUERY_RESPONSE_STATUS);
        workBuffer.append("\n");

        addRDFSegmentToBuffer(workBuffer, RDF_SEGMENT_FIELD_COUNT);
        workBuffer.append("\n");

        return workBuffer.toString();

    }

    /**
     * Unexpected exception thrown during response building stage.
     * 
     * ERR code 207: Application Error
     */
    @Override
    protected void handleBuildClientResponseError(Exception aException) {

        String exceptionMessage = aException.getMessage();
        if (null == exceptionMessage) {
            exceptionMessage = "";
        }

        String errorMessage =
                "An error occurred building the client response, "
                        + "Exception: EXCEPTION".replaceFirst("EXCEPTION", Matcher.quoteReplacement(exceptionMessage));

        addMSASegmentToBuffer(workBuffer, originalMessageControlId, errorMessage);
        workBuffer.append("\n");

        addERRSegmentToBuffer(workBuffer, true, ERROR_CODE_ID_CATCHALL, errorMessage);
        workBuffer.append("\n");

        addQAKSegmentToBuffer(workBuffer, queryTag, QUERY_RESPONSE_STATUS);
        workBuffer.append("\n");

        addRDFSegmentToBuffer(workBuffer, RDF_SEGMENT_FIELD_COUNT);
        workBuffer.append("\n");

        // Stored in response rather than returned; the other error handlers in this class return
        // or route their output differently.
        this.response = workBuffer.toString();

    }

    /**
     * Adds CDS specific QAK segment.
     * 
     * @param StringBuffer
     * @param String
     * @param String
     */
    protected void addQAKSegmentToBuffer(StringBuffer aStringBuffer,
            String aQueryTag, String aResponseStatus) {

        // Writes QAK, field separator, query tag, field separator, status, with no trailing
        // separator or line end.
        aStringBuffer.append(QUERY_ACKNOWLEDGMENT_SEGMENT).
                append(HL7_FIELD_SEPARATOR);
        aStringBuffer.append(aQueryTag).
                append(HL7_FIELD_SEPARATOR);
        aStringBuffer.append(aResponseStatus);

    }

    /**
     * Adds CDS specific RDF segment.
     * 
     * @param StringBuffer
     * @param String
     */
    protected void addRDFSegmentToBuffer(StringBuffer aStringBuffer,
            String aSegmentFieldCount) {

        // Writes RDF, separator, field count, separator; unlike QAK it ends with a field
        // separator.
        workBuffer.append(TABLE_ROW_DEFINITION_SEGMENT).
                append(HL7_FIELD_SEPARATOR);
        workBuffer.append(aSegmentFieldCount).
                append(HL7_FIELD_SEPARATOR);

    }

}
