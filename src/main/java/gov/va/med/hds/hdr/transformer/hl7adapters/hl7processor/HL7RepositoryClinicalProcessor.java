/*
 * Stores clinical messages in the HL7 repository as part of the base clinical processing flow.
 * getMetaData adapts the raw message with the configured template into a dom4j Document and wraps
 * it in XMLDocumentMessageMetaData, whose clinical id the base class uses to choose its lock.
 * saveMessage then passes the raw message, that metadata and the source to an HL7RepositoryWrapper
 * for this processor's domain. Each failure is rethrown as an IMSException.
 */
package gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.transformer.hl7adapters.hl7repository.HL7RepositoryWrapper;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.common.thread.Synchronizer;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapter;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.XMLDocumentMessageMetaData;

import org.dom4j.Document;

public class HL7RepositoryClinicalProcessor extends AbstractHL7ClinicalProcessor
{

    public HL7RepositoryClinicalProcessor(String domain, PropertyElement[] properties, Synchronizer synchronizer, boolean isAuditing)
    {
        super(domain, properties, synchronizer, isAuditing);
    }

    /**
     * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor.AbstractHL7ClinicalProcessor#getMetaData(ResultAdapter, String, String)
     */
    protected MessageMetaData getMetaData(ResultAdapter resultAdapter, String rawMessage, String templateName)
    {
        MessageMetaData metaData = null;

        try
        {
            // The template must make the adapter return a dom4j Document, or the cast fails and is
            // wrapped below.
            Document graph = (Document) resultAdapter.adapt(rawMessage, templateName);
            metaData = new XMLDocumentMessageMetaData(graph);
        }
        catch (Exception e)
        {
            throw IMSException.getIMSException("An error occurred while getting the result adapter.", e);
        }

        return metaData;
    }

    /**
     * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor.AbstractHL7ClinicalProcessor#saveMessage(String, String, String, MessageMetaData, String)
     */
    protected void saveMessage(String domain, String rawMessage, String templateName, MessageMetaData metaData, String source)
    {
        try
        {
            // Uses the domain field inherited from the base class, not the domain argument; the
            // base class passes that same field, so the two agree there.
            HL7RepositoryWrapper wrapper = new HL7RepositoryWrapper(super.domain);

            wrapper.saveMessage(rawMessage, metaData, source);

        }
        catch (Exception e)
        {
            throw IMSException.getIMSException("An error occurred while trying to save the message.", e);
        }
    }

    /**
     * Expects a MessageMetaData; any other object fails the cast.
     */
    protected String getClinicalId(Object ometaData)
    {
        MessageMetaData metaData = (MessageMetaData) ometaData;
        return metaData.getClinicalId();
    }
}
