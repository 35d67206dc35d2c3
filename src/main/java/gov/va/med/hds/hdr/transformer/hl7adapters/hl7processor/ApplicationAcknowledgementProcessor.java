/*
 * Sends an HL7 application acknowledgment for each raw message it is given. The HL7 service and
 * its acknowledgment response object are fetched once in the constructor and used by every call to
 * process, which can also audit the message with no template or data. An IMSException from these
 * steps is rethrown unchanged; any other exception is wrapped with error code HL7M_011 and the raw
 * message; otherwise the result is true.
 */
package gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor;

import gov.ixlavia.common.logger.ErrorCode;
import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.transformer.commonadapters.messageprocessor.MessageProcessor;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.busobj.hl7.ApplicationAcknowledgmentResponse;
import gov.va.med.hds.hdr.common.thread.Synchronizer;
import gov.va.med.hds.hdr.service.ServiceLocator;
import gov.va.med.hds.hdr.service.hl7.HL7Service;

public class ApplicationAcknowledgementProcessor extends MessageProcessor
{

    private final HL7Service hl7Service;
    private final ApplicationAcknowledgmentResponse appAckResp;

    public ApplicationAcknowledgementProcessor(String domain, PropertyElement[] processorProperties, Synchronizer synchronizer,
            boolean isAuditing)
    {
        // processorProperties is not passed on; the superclass receives null.
        super(domain, null, synchronizer, isAuditing);
        this.hl7Service = ServiceLocator.getInstance().getHL7Service();
        this.appAckResp = hl7Service.getApplicationAcknowledgeResponseObject();
    }

    public ApplicationAcknowledgementProcessor(String domain)
    {
        // No synchronizer and auditing off.
        this(domain, null, null, false);
    }

    /**
     * @see gov.ixlavia.transformer.commonadapters.messageprocessor.MessageProcessor#process(String, String)
     */
    public boolean process(String rawMessage, String fileName)
    {
        try
        {
            // Input is not checked for null or empty here; it goes straight to the acknowledgment
            // object.
            appAckResp.sendApplicationAck(rawMessage);
            if (isAuditing)
            {
                auditMessage(rawMessage, null, null);
            }
        }
        catch (Exception e)
        {
            // Existing IMSExceptions keep their own error details instead of being wrapped a
            // second time.
            if (e instanceof IMSException)
            {
                throw (IMSException) e;
            }
            else
            {
                throw IMSException.getIMSException(e, "Application ACK exception", "ApplicationAcknowledgementProcessor:process(String,String)",
                        ErrorCode.HL7M_011, new String[] { rawMessage });
            }
        }
        return true;
    }
}
