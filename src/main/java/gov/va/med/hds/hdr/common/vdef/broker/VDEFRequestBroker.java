/*
 * Accepts an ER7 message and returns an acknowledgement built by an XSLT stylesheet. invoke trims
 * any text before "MSH", adapts the message to an XML graph with the template mapped to its
 * message type, and reads sender, receiver and control-id fields from that graph. A sending domain
 * that contains "domain.ext" selects the VISTA broker configuration; any other selects CHDR. That
 * code picks the stylesheet and the datasources that each receive a copy of the message. The
 * fields are then copied into a small vdef document for the stylesheet. Any exception is reported
 * through IMSException, and the caller receives an empty buffer.
 */
package gov.va.med.hds.hdr.common.vdef.broker;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.common.util.DateTimeUtility;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.common.adapter.Adapter;
import gov.va.med.hds.hdr.common.adapter.xslt.XSLTAdapterFactory;
import gov.va.med.hds.hdr.common.datasource.DataSourceManager;
import gov.va.med.hds.hdr.common.rpc.broker.ER7RequestBroker;
import gov.va.med.hds.hdr.common.rpc.broker.InvalidParameterException;
import gov.va.med.hds.hdr.common.rpc.broker.InvocationException;
import gov.va.med.hds.hdr.common.rpc.broker.RequestBroker;
import gov.va.med.hds.hdr.loader.IMSLoader;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapter;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapterFactory;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.SQLException;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class VDEFRequestBroker implements RequestBroker
{
    /**
     * CODE and MESSAGE_TYPE in these paths are textual placeholders that invoke replaces before
     * each lookup.
     */
    private static final String XP_BROKERCONFIG = "transformer/vdefbroker/entry-point[@code='CODE']";
    private static final String XP_DESTINATIONS = "transformer/vdefbroker/entry-point[@code='CODE']/destinations/destination";
    private static final String XP_TEMPLATE = "transformer/mapping-type-codes/mapping-type-code[@message-type='MESSAGE_TYPE']/@template";

    // XPATHs from the TRIGGER template
    private static final String XP_SENDING_APPLICATION = "//graph/instance[@role='vdef' and @type='VDEF']/attribute[@name='sendingApplication' and @type='PlainText']/field[@name='value']";
    /**
     * Each path selects the value field of one named PlainText attribute on the VDEF instance,
     * anywhere in the adapted graph.
     */
    private static final String XP_SENDING_FACILITY_ID = "//graph/instance[@role='vdef' and @type='VDEF']/attribute[@name='sendingFacilityId' and @type='PlainText']/field[@name='value']";
    private static final String XP_SENDING_FACILITY_DOMAIN = "//graph/instance[@role='vdef' and @type='VDEF']/attribute[@name='sendingFacilityDomain' and @type='PlainText']/field[@name='value']";
    private static final String XP_RECEIVING_APPLICATION = "//graph/instance[@role='vdef' and @type='VDEF']/attribute[@name='receivingApplication' and @type='PlainText']/field[@name='value']";
    private static final String XP_RECEIVING_FACILITY_ID = "//graph/instance[@role='vdef' and @type='VDEF']/attribute[@name='receivingFacilityId' and @type='PlainText']/field[@name='value']";
    private static final String XP_RECEIVING_FACILITY_DOMAIN = "//graph/instance[@role='vdef' and @type='VDEF']/attribute[@name='receivingFacilityDomain' and @type='PlainText']/field[@name='value']";
    private static final String XP_MESSAGE_CONTROL_ID = "//graph/instance[@role='vdef' and @type='VDEF']/attribute[@name='messageControlId' and @type='PlainText']/field[@name='value']";

    /**
     * Fetched once when the class loads and shared by all calls.
     */
    private static final PropertyMgr propertyMgr = PropertyMgr.getInstance();

    /**
     * When called this method will accept a message, parse it for specific fields
     *  and build an acknowledgement response message to the sender.
     *  It additionally writes the message to each configured destination.
     *
     * @param bMessage An ER7 message
     *
     * @return The acknowledgement produced by the stylesheet, or an empty buffer on failure
     */
    public ByteBuffer invoke( ByteBuffer bMessage )
    {
        // Default response if broker fails
        ByteBuffer response = ByteBuffer.wrap( "".getBytes() );
        // Decodes the whole backing array with the platform charset, whatever the buffer's
        // position and limit are.
        String message = new String( bMessage.array() );

        try
        {
            // Strip anything preceding the MSH segment
            int mshIdx = message.indexOf( "MSH" );
            // Only a segment found after index 0 causes a trim; for example, with one byte before
            // it, MSH is at index 1 and the message is cut from there. A message with no MSH is
            // kept unchanged.
            if ( mshIdx != -1 && mshIdx != 0 )
                message = message.substring( mshIdx );

            ResultAdapter resultAdapter = ResultAdapterFactory.createResultAdapter( message );
            String messageType = resultAdapter.getMessageType( message );

            // Look up the template used to transform the message
            String templateName = null;
            PropertyElement rpcTemplateElement = propertyMgr.getProperty( XP_TEMPLATE.replaceAll( "MESSAGE_TYPE", messageType ) );
            // An absent element or an empty template name throws, which the outer catch turns into
            // an empty response.
            if ( rpcTemplateElement == null || ( templateName = rpcTemplateElement.getValue() ).length() == 0 )
                throw new InvocationException( "Error finding template for message type: " + messageType );

            Document requestDocument = (Document)resultAdapter.adapt( message, templateName );

            // Gather the request specifics based on the TRIGGER message type
            Element sendingApplication = getDocumentElement( requestDocument, XP_SENDING_APPLICATION, true );
            Element sendingFacilityId = ER7RequestBroker.getDocumentElement( requestDocument, XP_SENDING_FACILITY_ID, false );
            Element sendingFacilityDomain = ER7RequestBroker.getDocumentElement( requestDocument, XP_SENDING_FACILITY_DOMAIN, false );
            // The remaining fields are optional and may be null; each null becomes an empty string
            // when the vdef document is filled.
            Element receivingApplication = getDocumentElement( requestDocument, XP_RECEIVING_APPLICATION, false );
            Element receivingFacilityId = ER7RequestBroker.getDocumentElement( requestDocument, XP_RECEIVING_FACILITY_ID, false );
            Element receivingFacilityDomain = ER7RequestBroker.getDocumentElement( requestDocument, XP_RECEIVING_FACILITY_DOMAIN, false );
            Element originalMessageControlId = getDocumentElement( requestDocument, XP_MESSAGE_CONTROL_ID, true );

            // Get the VDEF / Sender code and acknowledgement template
            // A sending facility domain containing "domain.ext" marks a VistA sender;
            //   otherwise the code is CHDR.
            String code = sendingFacilityDomain != null && sendingFacilityDomain.getText().indexOf("domain.ext") != -1 ? "VISTA" : "CHDR";
            // For example, code VISTA looks up
            // "transformer/vdefbroker/entry-point[@code='VISTA']". Without that entry, no message
            // is stored and no acknowledgement is built.
            PropertyElement brokerConfig = propertyMgr.getProperty( XP_BROKERCONFIG.replaceFirst( "CODE", code ) );
            if ( brokerConfig == null )
                throw new InvocationException( "Error finding broker configuration for code: " + code );

            String stylesheet = "../templates/vdef/Acknowledge.xsl";
            PropertyElement[] pes = brokerConfig.getChildProperties( "stylesheet" );
            // Only exactly one stylesheet child overrides the default; none or several keep the
            // built-in path.
            if ( pes != null  && pes.length == 1)
                stylesheet = pes[0].getValue();

            // Save the ER7 message to each configured destination
            PropertyElement[] destinations =  propertyMgr.getProperties( XP_DESTINATIONS.replaceFirst( "CODE", code ) );
            // Every destination is written before the acknowledgement is built. An exception at
            // any destination skips the rest and the acknowledgement, while destinations already
            // committed keep their copy.
            if ( destinations != null && destinations.length > 0 )
            {
                for ( PropertyElement destination : destinations )
                {
                    Connection c = null;

                    try
                    {
                        // The destination's datasource attribute names the data source in
                        // DataSourceManager.
                        c = DataSourceManager.getInstance().getDataSource( destination.getAttribute( "datasource" ) ).getConnection();

                        // CHDR messages are written with the "C" prefix
                        if ( !"CHDR".equals( code ) )
                            IMSLoader.writeMessage( c, message );
                        else
                            IMSLoader.writeMessage( c, message, "C" );

                        c.commit();
                    }
                    finally
                    {
                        if ( c != null )
                        {
                            // A failed close is reported through IMSException inside the finally
                            // block.
                            try { c.close(); }
                            catch ( SQLException sqle ) { IMSException.getIMSException("Error closing QUEUES connection.", sqle); }
                        }
                    }
                }
            }

            // Set the VDEF acknowledgement request
            DocumentFactory df = DocumentFactory.getInstance();

            // The element names and nesting built here (vdef, sender/receiver, application,
            // facility/id/domain, message-date-time, orig-message-control-id) are what the
            // stylesheet receives as input.
            Document vdef = df.createDocument();
            Element root = df.createElement( "vdef" );
            vdef.setRootElement( root );

            Element sender = df.createElement( "sender" );
            Element senderApplication = df.createElement( "application" );
            Element senderFacility = df.createElement( "facility" );
            Element senderFacilityId = df.createElement( "id" );
            Element senderFacilityDomain = df.createElement( "domain" );

            Element receiver = df.createElement( "receiver" );
            Element receiverApplication = df.createElement( "application" );
            Element receiverFacility = df.createElement( "facility" );
            Element receiverFacilityId = df.createElement( "id" );
            Element receiverFacilityDomain = df.createElement( "domain" );

            Element messageDateTime = df.createElement( "message-date-time" );
            Element origMessageControlId = df.createElement( "orig-message-control-id" );

            // Structure it so it's quasi readable
            root.add( sender );
            sender.add( senderApplication );
            sender.add( senderFacility );
            senderFacility.add( senderFacilityId );
            senderFacility.add( senderFacilityDomain );

            root.add( receiver );
            receiver.add( receiverApplication );
            receiver.add( receiverFacility );
            receiverFacility.add( receiverFacilityId );
            receiverFacility.add( receiverFacilityDomain );

            root.add( messageDateTime );
            root.add( origMessageControlId );

            // Complete prepping the data object to pass off to the template
            senderApplication.setText( sendingApplication.getText() );
            senderFacilityId.setText( sendingFacilityId != null ? sendingFacilityId.getText() : "" );
            senderFacilityDomain.setText( sendingFacilityDomain != null ? sendingFacilityDomain.getText() : "" );

            receiverApplication.setText( receivingApplication != null ? receivingApplication.getText() : "" );
            receiverFacilityId.setText( receivingFacilityId != null ? receivingFacilityId.getText() : "" );
            receiverFacilityDomain.setText( receivingFacilityDomain != null ? receivingFacilityDomain.getText() : "" );

            // The acknowledgement carries the time it was built, not a time from the incoming
            // message.
            messageDateTime.setText( DateTimeUtility.getCurrentTime() );
            origMessageControlId.setText( originalMessageControlId.getText() );

            // Render the acknowledgement through the stylesheet
            Adapter responseAdapter = new XSLTAdapterFactory( stylesheet ).createAdapter();
            responseAdapter.setInput( vdef );
            responseAdapter.adapt();

            // The adapter result is treated as a String and encoded with the platform charset.
            response = ByteBuffer.wrap( ( (String)responseAdapter.getResult() ).getBytes() );
        }
        catch ( Exception e )
        {
            // Report the failure along with the message
            IMSException.getIMSException( e, message, "Error writing message to queue." );
        }

        // Either the rendered acknowledgement or the empty default; exceptions never leave this
        // method.
        return response;
    }

    /**
     * Executes the XPath search on the provided Document for the provided XPath String.
     *
     * @param requestDocument Document instance that we wish to query.
     * @param requestElement XPath string for the desired Document element.
     * @param requiredElement True if a missing element is an error.
     *
     * @return Document Element instance based on the inbound XPath query.
     *
     * @throws gov.va.med.hds.hdr.common.rpc.broker.InvalidParameterException
     */
    public static Element getDocumentElement( Document requestDocument, String requestElement, boolean requiredElement )
    throws InvalidParameterException
    {
        // dom4j returns the first matching node or null.
        Element element = (Element)requestDocument.selectSingleNode( requestElement );

        if ( requiredElement && ( null == element ) )
        {
            if ( requiredElement && ( null == element ) )
                throw new InvalidParameterException( "Element not found in request: " + requestElement );
        }

        // For an optional element this may be null, so callers must check it before use.
        return element;
    }
}
