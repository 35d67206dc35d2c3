/*
 * Turns one raw HL7 clinical message into stored data, with subclasses supplying how the metadata
 * is read and how the message is saved. process reads the message type, looks up a template name
 * for it in configuration, and asks getMetaData for the metadata, which carries the clinical id.
 * It then takes a sync object from the synchronizer for that id and, while holding it, correlates
 * the patient, calls saveMessage and optionally audits. Any failure is wrapped in an IMSException
 * and passed to the rules engine, whose reprocessing answer decides the boolean returned.
 */
package gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor;

import gov.ixlavia.common.logger.ErrorCode;
import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.transformer.commonadapters.messageprocessor.MessageProcessor;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.busobj.domain.DataDomain;
import gov.va.med.hds.hdr.busobj.domain.DataDomainLocator;
import gov.va.med.hds.hdr.busobj.patient.HL7PatientBuilder;
import gov.va.med.hds.hdr.busobj.patient.Patient;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.common.thread.Synchronizer;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.hl7.HL7MessageInfoImpl;
import gov.va.med.hds.hdr.service.ServiceLocator;
import gov.va.med.hds.hdr.service.rules.RulesEngine;
import gov.va.med.hds.hdr.service.session.ImsSession;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapter;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapterFactory;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData;

public abstract class AbstractHL7ClinicalProcessor extends MessageProcessor
{

    /**
     * The literal MESSAGE_TYPE token is swapped for the adapter's message type with replaceFirst,
     * which reads the replacement as a regex replacement string, so a $ or backslash in the type
     * is treated specially.
     */
    private static final String XP_CLINICAL_DATA_TEMPLATE = "transformer/clinical-data-templates/template[@message-type='MESSAGE_TYPE']/@template-name";
    /**
     * Shared placeholder used when the patient carries no identifier from getFirstIdentifier(Patient.TYPEID_NATIONAL),
     * so nationalIdentifier is never null after that check.
     */
    private static final PatientIdentifier DUMMY_PID = new PatientIdentifier("DUMMY", "DUMMY");

    private static PropertyMgr propertyMgr = PropertyMgr.getInstance();

    /**
     * Located on the first call to process and reused by later calls on the same instance.
     */
    protected DataDomain dataDomain = null;

    public AbstractHL7ClinicalProcessor(String domain, PropertyElement[] properties, Synchronizer synchronizer, boolean isAuditing)
    {
        super(domain, properties, synchronizer, isAuditing);
    }

    /**
     * Returns false for null or empty input, true once save and audit finish, and otherwise the
     * negation of reprocessErroredMessage, so a message the rules engine takes back for
     * reprocessing reports false.
     */
    public boolean process(String rawMessage, String source)
    {
        boolean retVal = false;
        ImsSession session = null;

        long t1;

        t1 = System.currentTimeMillis();

        if (rawMessage == null || rawMessage.length() == 0)
        {
            return retVal;
        }

        Object mutex = null;
        String clinicalId = null;
        PatientIdentifier nationalIdentifier = null;
        HL7MessageInfo messageInfo = new HL7MessageInfoImpl(rawMessage);
        try
        {
            t1 = System.currentTimeMillis();
            ResultAdapter resultAdapter = ResultAdapterFactory.createResultAdapter(rawMessage);

            String messageType = resultAdapter.getMessageType(rawMessage);

            String xPath = XP_CLINICAL_DATA_TEMPLATE.replaceFirst("MESSAGE_TYPE", messageType);
            // A null template name is turned into an exception, which ends in the rules-engine
            // branch below.
            String templateName = propertyMgr.getProperty(xPath).getValue();

            if (templateName == null)
            {
                throw new MessageProcessorException("Could not retrieve template name from configuration file using XPATH: " + xPath);
            }

            if (dataDomain == null)
            {
                dataDomain = DataDomainLocator.getInstance().locate(domain);
            }

            // Subclass hook; its result must give a clinical id, because the lock below is chosen
            // by it.
            MessageMetaData metaData = getMetaData(resultAdapter, rawMessage, templateName);

            clinicalId = metaData.getClinicalId();

            // Messages whose clinical id yields the same sync object from the synchronizer are
            // correlated and saved one at a time.
            mutex = synchronizer.getSyncObject(clinicalId);

            // The patient is built before the lock is taken, so parsing does not hold up other
            // messages that share the mutex.
            Patient patient = HL7PatientBuilder.buildPatient(rawMessage, messageInfo);
            nationalIdentifier = patient.getFirstIdentifier(Patient.TYPEID_NATIONAL);
            if (nationalIdentifier == null)
            {
                nationalIdentifier = DUMMY_PID;
            }

            synchronized (mutex)
            {
                try
                {
                    session = ServiceLocator.getInstance().getImsSession();
                    // correlate the patient
                    try
                    {
                        // The exception is wrapped but not rethrown, so a failed correlation still
                        // lets the message be saved.
                        dataDomain.correlatePatientAsync(patient);
                    }
                    catch (Exception e)
                    {
                        IMSException.getIMSException("An error occured while correlating the patient in the domain.", e);
                    }

                    saveMessage(domain, rawMessage, templateName, metaData, source);
                    if (isAuditing)
                    {
                        auditMessage(rawMessage, templateName, metaData);
                    }
                }
                catch (Exception e)
                {
                    // The session is told of the failure before the exception is rethrown to the
                    // outer handler; the finally block then tears the session down in both the
                    // success and the failure case.
                    if (session != null)
                    {
                        session.doException();
                    }
                    throw e;
                }
                finally
                {
                    if (session != null)
                    {
                        session.doPreDestroy();
                        session.doDestroy();
                    }
                }
                // Reached only when correlation handling, save and optional audit all finished
                // without an exception.
                retVal = true;
            }
        }
        catch (Exception e)
        {
            // Every failure in the steps above, including a missing template or a subclass
            // exception, ends up here with error code GENM_033.
            IMSException imse = IMSException.getIMSException(e, rawMessage, null, ErrorCode.GENM_033,
                    new String[] { "HL7RepositoryClinicalProcessor::process", e.getMessage() });

            try
            {
                RulesEngine rulesEngine = ServiceLocator.getInstance().getRulesEngine();
                // If the rules engine cannot be located, retVal stays false.
                retVal = !rulesEngine.reprocessErroredMessage(imse);
            }
            catch (Exception e1)
            {
                IMSException.getIMSException("An error occurred while locating rules engine service.", e1);
            }
        }

        return retVal;
    }

    /**
     * Must return metadata whose getClinicalId is usable as a synchronizer key.
     */
    protected abstract MessageMetaData getMetaData(ResultAdapter resultAdapter, String rawMessage, String templateName);

    /**
     * Runs inside the synchronized block; an exception thrown here marks the session failed and
     * reaches the rules engine.
     */
    protected abstract void saveMessage(String domain, String rawMessage, String templateName, MessageMetaData metaData, String source);

}
