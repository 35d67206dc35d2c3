package gov.va.med.hds.hdr.transformer.hl7.parser;

import gov.ixlavia.transformer.hl7adapters.hl7messagebuilder.HL7SegmentParser;
import gov.va.med.hds.hdr.common.util.StringHelper;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.hl7.HL7MessageInfoImpl;
import gov.va.med.hds.hdr.transformer.hl7.model.MshSegment;
import gov.va.med.hds.hdr.transformer.hl7.model.MshSegmentFactory;

import java.text.MessageFormat;

/**
 * HL7Validator defines the public interface for all classes that should be
 * considered HL7 Validators.
 * <p>
 * HL7Validators may be configured via HL7ValidatorFactory.
 *
 */
public abstract class HL7Validator
{

    private static final String msgType = "{0}_{1}_{2}";

    /**
     * Method to determine whether an HL7 is valid or not.
     * @param msg the HL7 data to be validated.
     * @return true if the HL7 data is valid; otherwise, false.
     */
    public abstract boolean valid(String msg);

    /**
     * Method to determine the message type of the HL7 data to be validated.
     * @param hl7Msg the HL7 data to be checked.
     * @return the message type of the HL7 data to be checked.
     */
    public static String getHL7MessageType(final CharSequence hl7Msg)
    {
        String msg = hl7Msg.toString();
        // Drops any text before the first "MSH". Without one, indexOf gives -1 and substring
        // throws.
        msg = msg.substring(msg.indexOf("MSH"));
        // Only the MSH line is parsed.
        msg = StringHelper.split(msg, HL7MessageInfo.LINE_DELIMETER)[0];
        HL7MessageInfo msgInfo = new HL7MessageInfoImpl(msg);
        final MshSegment msh =
                MshSegmentFactory.createSegment(HL7SegmentParser
                        .parseLine(msg, msgInfo), msgInfo);

        // The type has the form sending application, message type and trigger event joined by "_",
        // e.g. "LAB", "ORU", "R01" gives "LAB_ORU_R01". It is null when no MSH segment could be
        // built.
        return (null != msh) ? MessageFormat.format(msgType, msh
                .getSendingApplication(), msh.getMessageType(), msh
                .getMessageTypeTriggerEvent()) : null;
    }

} // end class HL7Validator
