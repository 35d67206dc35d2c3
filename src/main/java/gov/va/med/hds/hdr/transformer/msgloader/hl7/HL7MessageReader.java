/*
 * Reads HL7 messages on top of the default reader. Each message is checked by a validator chosen
 * by its HL7 message type, and an application acknowledgement is sent through the HL7 service.
 * Validators load once per instance; if none exist or loading fails, validation is off and every
 * message counts as valid.
 */
package gov.va.med.hds.hdr.transformer.msgloader.hl7;

import gov.ixlavia.common.logger.ErrorCode;
import gov.ixlavia.transformer.commonadapters.messageprocessor.MessageProcessor;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.busobj.hl7.ApplicationAcknowledgmentResponse;
import gov.va.med.hds.hdr.service.ServiceLocator;
import gov.va.med.hds.hdr.service.hl7.HL7Service;
import gov.va.med.hds.hdr.transformer.hl7.parser.HL7Validator;
import gov.va.med.hds.hdr.transformer.hl7.parser.HL7ValidatorFactory;
import gov.va.med.hds.hdr.transformer.msgloader.DefaultMessageReader;

import java.util.Map;

/**
 * HL7MessageReader. Enhanced for HDR processing of HL7
 *
 * 
 */
public class HL7MessageReader extends DefaultMessageReader
{
    private boolean doValidation;
    private Map validators;
    /**
     * Static, so the service is looked up once when the class loads; each instance then takes its
     * own acknowledgement handler from it.
     */
    private static final HL7Service hl7Service = ServiceLocator.getInstance().getHL7Service();
    private final ApplicationAcknowledgmentResponse appAckHandler = 
            hl7Service.getApplicationAcknowledgeResponseObject();

    public HL7MessageReader(MessageProcessor mp)
    {
        super(mp);
        try
        {
            this.validators = HL7ValidatorFactory.getHL7Validators();
            // An empty validator map turns validation off entirely.
            this.doValidation = !this.validators.isEmpty();
        }
        catch (Exception e)
        {
            IMSException.getIMSException(e, "Unable to load HL7Validator", null, ErrorCode.UNCL_000,
                    new String[]
            { "Unable to load HL7Validator" });
            // On a load failure the reader still works, but it validates nothing.
            this.doValidation = false;
        }
    }

    @Override
    protected boolean isValid(StringBuffer message)
    {
        boolean valid = true;
        if (this.doValidation)
        {
            // get validator for this message's type
            HL7Validator validator = (HL7Validator) this.validators.get(HL7Validator
                    .getHL7MessageType(message));
            // A message type with no registered validator is treated as valid.
            if (validator != null)
            {
                valid = validator.valid(message.toString());
            }
        }
        return (valid);
    }

    @Override
    protected void doAcknowledgement(boolean isValid, String messageAcks, StringBuffer originalMessage,
            String messagePath)
    {
        // With no handler from the HL7 service, no acknowledgement is sent.
        if (null != this.appAckHandler)
        {
            try
            {
                this.appAckHandler.sendApplicationAck(originalMessage.toString(), isValid, messagePath, messageAcks);
            }
            catch (Exception e)
            {
                // Send failures are logged with the full original message text and are not
                // rethrown, so processing continues.
                IMSException.getIMSException(e, "Application ACK exception",
                        "HL7MessageReader:doAcknowledgement", ErrorCode.HL7M_011,
                        new String[]
                        { originalMessage.toString() });
            }
        }
    }
}
