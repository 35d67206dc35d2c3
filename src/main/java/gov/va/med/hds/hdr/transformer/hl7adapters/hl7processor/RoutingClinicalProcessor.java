/*
 * Sends each raw HL7 message to one of several processors chosen by regex over a message type read
 * from its first segment. The constructor reads properties named processor, each with a pattern, a
 * class name and an audit flag, builds each class by reflection through its domain, properties,
 * synchronizer and auditing constructor, and maps pattern to instance. process derives the message
 * type, picks the first pattern that matches it in map iteration order and delegates to that
 * processor, returning its result.
 */
package gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.transformer.commonadapters.messageprocessor.MessageProcessor;
import gov.ixlavia.transformer.hl7adapters.hl7messagebuilder.HL7SegmentParser;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.common.thread.Synchronizer;
import gov.va.med.hds.hdr.common.util.RegularExpressionHelper;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.hl7.HL7MessageInfoImpl;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RoutingClinicalProcessor extends MessageProcessor
{

    /**
     * Keyed by regex pattern; a repeated pattern replaces the earlier processor.
     */
    private Map<String, Object> processorMap = new HashMap<String, Object>();

    public RoutingClinicalProcessor(String domain, PropertyElement[] properties, Synchronizer synchronizer, boolean isAuditing)
    {
        super(domain, properties, synchronizer, isAuditing);
        initProcessorMap();
    }

    private void initProcessorMap()
    {
        // properties must not be null here, or the constructor throws NullPointerException.
        for (int i = 0; i < properties.length; ++i)
        {
            if (properties[i].getNodeName().equals("processor"))
            {
                String pattern = properties[i].getAttribute("pattern");
                String processorType = properties[i].getAttribute("processorType");
                // Only the exact attribute value "true" turns auditing on; reflection unboxes the
                // Boolean to the boolean parameter.
                Boolean audit = new Boolean("true".equals(properties[i].getAttribute("audit")));
                try
                {
                    Constructor c = Class.forName(processorType).getConstructor(
                            new Class[] { String.class, PropertyElement[].class, Synchronizer.class, boolean.class });
                    // Child processors get null properties, so only their own defaults apply.
                    Object processor = c.newInstance(new Object[] { domain, null, synchronizer, audit });
                    processorMap.put(pattern, processor);
                }
                catch (Exception e)
                {
                    // The exception is built but not thrown, so a class that cannot be loaded or
                    // built is skipped and its pattern gets no entry.
                    IMSException.getIMSException("Error creating processor class.", e);
                }
            }
        }
    }

    public boolean process(String rawMessage, String source)
    {
        String messageType = getMessageType(rawMessage);

        // HashMap iteration order is not defined, so when more than one pattern matches a type,
        // which processor wins is not fixed.
        Set keys = processorMap.keySet();
        Iterator iKeys = keys.iterator();

        MessageProcessor processor = null;

        while (iKeys.hasNext())
        {
            String regex = (String) iKeys.next();

            // String.matches must match the whole type, so a pattern such as ORU needs wildcards
            // to match APP_ORU_R01.
            if (messageType.matches(regex))
            {
                processor = (MessageProcessor) processorMap.get(regex);
                break;
            }
        }

        if (processor != null)
        {
            return processor.process(rawMessage, source);
        }
        else
        {
            // The exception is built but not thrown; an unmatched message falls through and is
            // reported as true.
            IMSException.getIMSException("There is no clinical processor mapped to the message type: " + messageType, (CharSequence) rawMessage);
        }

        return true;
    }

    public String getMessageType(String rawMessage)
    {
        StringBuffer sbMessageType = new StringBuffer();
        HL7MessageInfo messageInfo = new HL7MessageInfoImpl(rawMessage);

        // Segments are split on carriage return; an empty message gives one empty segment, which
        // yields an empty type.
        String segment = rawMessage.split("\r")[0];

        if (segment == null || segment.length() == 0)
        {
            return sbMessageType.toString();
        }

        String[] fields = HL7SegmentParser.parseLine(segment, messageInfo);
        // The separator is escaped because split takes a regex and a separator such as ^ is a
        // regex metacharacter; the field needs at least two components or indexing fails.
        String[] msgType = fields[8].split(RegularExpressionHelper.escape(messageInfo.getComponentSeparator()));

        // For example, fields[2] "APP" and fields[8] "ORU^R01" with separator ^ give
        // "APP_ORU_R01".
        sbMessageType.append(fields[2]).append('_').append(msgType[0]).append('_').append(msgType[1]);

        return sbMessageType.toString();
    }
}
