/*
 * Stores clinical messages as Template objects built by the result adapter. getMetaData returns
 * the adapted Template itself as the message metadata, which the base class then uses for its
 * clinical id and passes back to saveMessage, where the Template stores itself. auditMessage is
 * overridden to write the raw message and that same Template, as metadata, to the HL7 repository
 * with the source "MESSAGE_QUEUE". Each failure is rethrown as an IMSException.
 */
package gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.transformer.hl7adapters.hl7repository.HL7RepositoryWrapper;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.busobj.vhim.common.Template;
import gov.va.med.hds.hdr.common.thread.Synchronizer;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapter;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData;

public class RelationalClinicalProcessor extends AbstractHL7ClinicalProcessor
{

    public RelationalClinicalProcessor(String domain, PropertyElement[] properties, Synchronizer synchronzier, boolean isAuditing)
    {
        super(domain, properties, synchronzier, isAuditing);
    }

    /**
     * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor.AbstractHL7ClinicalProcessor#getMetaData(ResultAdapter, String, String)
     */
    protected MessageMetaData getMetaData(ResultAdapter resultAdapter, String rawMessage, String templateName)
    {
        // Returned as MessageMetaData, which the compiler allows only because Template is that
        // type, so one object is both the metadata and the data to store.
        Template template = null;

        try
        {
            // The template must make the adapter return a Template, or the cast fails and is
            // wrapped below.
            template = (Template) resultAdapter.adapt(rawMessage, templateName);
        }
        catch (Exception e)
        {
            throw IMSException.getIMSException("An error occurred while getting the result adapter.", e);
        }

        return template;
    }

    /**
     * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor.AbstractHL7ClinicalProcessor#saveMessage(String, String, String, MessageMetaData, String)
     */
    protected void saveMessage(String domain, String rawMessage, String template, MessageMetaData metaData, String source)
    {
        // Relies on the metadata being the Template from getMetaData; the template name, domain
        // and source are not used.
        try
        {
            ((Template) metaData).store();
        }
        catch (Exception e)
        {
            throw IMSException.getIMSException("An error occurred while trying to save the message.", e);
        }
    }

    /**
     * Expects a Template; any other object fails the cast.
     */
    protected String getClinicalId(Object metaData)
    {
        Template template = (Template) metaData;
        return template.getClinicalId();
    }

    /**
     * The base class passes its metadata as data, which here is the Template, so the cast to
     * MessageMetaData succeeds for that path.
     */
    protected void auditMessage(String rawMessage, String templateName, Object data)
    {
        try
        {
            HL7RepositoryWrapper wrapper = new HL7RepositoryWrapper(this.domain);
            wrapper.saveMessage(rawMessage, (MessageMetaData) data, "MESSAGE_QUEUE");
        }
        catch (Exception e)
        {
            throw IMSException.getIMSException("An error occurred while trying to audit the message to the HL7 repository.", e);
        }
    }

}
