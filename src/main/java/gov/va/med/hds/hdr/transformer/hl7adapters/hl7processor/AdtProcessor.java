/*
 * Handles ADT messages by turning them into a dom4j graph and running the command configured for
 * the graph's RPC "what" code. process looks up a template for the message type, adapts the raw
 * message with it, and records the raw message in the HL7 audit log when the graph gives an
 * originating message control id. It then reads the what code from the graph, looks up the
 * matching entry point in configuration, and has CommandFactory build a Command that executes
 * against the graph. Any failure is printed and rethrown as an IMSException; null or empty input
 * is skipped and reported as true.
 */
package gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor;

import gov.ixlavia.common.logger.ErrorCode;
import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.transformer.commonadapters.messageprocessor.MessageProcessor;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.busobj.hl7.Acknowledgment;
import gov.va.med.hds.hdr.busobj.hl7.JDOMDocumentAcknowledgmentBuilder;
import gov.va.med.hds.hdr.common.hl7command.norespcommand.Command;
import gov.va.med.hds.hdr.common.hl7command.norespcommand.CommandFactory;
import gov.va.med.hds.hdr.common.hl7command.norespcommand.InvalidParameterException;
import gov.va.med.hds.hdr.common.thread.Synchronizer;
import gov.va.med.hds.hdr.service.ServiceLocator;
import gov.va.med.hds.hdr.service.dao.HL7AuditDAO;
import gov.va.med.hds.hdr.service.hl7.HL7Service;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapter;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapterFactory;

import org.dom4j.Document;
import org.dom4j.Element;

public class AdtProcessor extends MessageProcessor
{

    /**
     * The MESSAGE_TYPE token is replaced with the adapter's message type to find the template used
     * to build the graph.
     */
    private static final String XP_MAPTEMPLATE = "transformer/mapping-type-codes/mapping-type-code[@message-type='MESSAGE_TYPE']/@template";
    /**
     * The WHAT_CODE token is replaced with the text of the what-code element to pick the entry
     * point that CommandFactory turns into a Command.
     */
    private static final String XP_ENTRYPOINT = "transformer/rpcbroker[@type='HL7' and @encoding='JMS']/entry-point[@code='WHAT_CODE']";
    /**
     * Selects the value field of the what parameter under the RemoteProcedureCall instance in the
     * adapted graph.
     */
    private static final String XP_WHATCODE = "//graph/instance[@role='rpc' and @type='RemoteProcedureCall']/instance[@role='what' and @type='RPCParameter']/attribute[@name='value' and @type='PlainText']/field[@name='value']";

    public AdtProcessor()

    {
        // Leaves domain, properties and synchronizer null, so only code paths that do not use them
        // can run.
        super(null, null, null, false);
    }

    public AdtProcessor(String domain, PropertyElement[] processorProperties, Synchronizer synchronizer, boolean isAuditing)
    {
        // processorProperties is not passed on; the superclass receives null.
        super(domain, null, synchronizer, isAuditing);
    }

    @Override
    public boolean process(String rawMessage, String fileName)
    {
        PropertyMgr pm = PropertyMgr.getInstance();
        if (rawMessage != null && rawMessage.length() != 0)
        {

            try
            {
                ResultAdapter resultAdapter = ResultAdapterFactory.createResultAdapter(rawMessage);

                String messageType = resultAdapter.getMessageType(rawMessage);
                pm = PropertyMgr.getInstance();
                String xPath = XP_MAPTEMPLATE.replaceFirst("MESSAGE_TYPE", messageType);

                String templateName = pm.getProperty(xPath).getValue();

                if (templateName == null)
                {
                    throw new MessageProcessorException("Could not retrieve template name from configuration file using XPATH: " + xPath);
                }

                // The template must make the adapter return a dom4j Document; any other type
                // raises ClassCastException, which is wrapped below.
                Document graph = (Document) resultAdapter.adapt(rawMessage, templateName);

                // Logging runs before the command, so a message whose command later fails is still
                // in the audit log.
                logMessage(rawMessage, graph);

                Element whatCode = getWhatCodeDomainValue(graph);
                String rpcType = whatCode.getText();

                PropertyElement entryPoint = pm.getProperty(XP_ENTRYPOINT.replaceFirst("WHAT_CODE", rpcType));
                Command c = CommandFactory.getInstance().createCommand(entryPoint);
                // Completes without an exception only if the command finishes; any exception goes
                // through the catch below.
                c.execute(graph);
            }
            catch (Exception e)
            {
                e.printStackTrace();

                // Unlike the clinical processors, errors are thrown to the caller rather than
                // passed to the rules engine.
                throw IMSException.getIMSException(e, rawMessage, null, ErrorCode.GENM_033, new String[] { "AdtProcessor::process",
                        e.getMessage() });
            }

        }
        // True both after a successful run and when the input was null or empty.
        return true;
    }

    /**
     * Throws InvalidParameterException with the full graph XML when the XPath matches nothing,
     * which makes the failing graph visible in the error.
     */
    private Element getWhatCodeDomainValue(Document d) throws InvalidParameterException
    {
        Element whatCode = (Element) d.selectSingleNode(XP_WHATCODE);
        if (whatCode == null)
        {
            throw new InvalidParameterException("Could not find what code in graph.\nGraph: \n" + d.asXML());
        }
        return whatCode;
    }

    private void logMessage(String message, Document document) throws Exception
    {
        Acknowledgment ack = JDOMDocumentAcknowledgmentBuilder.buildAcknowledgment(document);
        String origMessageControlId = ack.getOriginatingMessageControlId();

        // Messages with no originating control id are not logged; the data domain is looked up by
        // that id through the HL7 service.
        if (origMessageControlId != null && origMessageControlId.length() > 0)
        {
            HL7Service hl7Service = ServiceLocator.getInstance().getHL7Service();
            String dataDomain = hl7Service.getDataDomainId(origMessageControlId);

            HL7AuditDAO dao = ServiceLocator.getInstance().getDAOFactory().createHL7AuditLogDAO();
            dao.addMessage(dataDomain, origMessageControlId, message);
        }
    }

}
