/*
 * Correlates a patient described in an XML message within this processor's data domain. Each call
 * builds a Patient from the raw message, correlates it synchronously in the domain, which is
 * located on first use and then cached, and optionally audits it with a fixed template string and
 * the Patient as data. Every failure is rethrown as an IMSException; otherwise process returns
 * true.
 */
package gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.transformer.commonadapters.messageprocessor.MessageProcessor;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.busobj.domain.DataDomain;
import gov.va.med.hds.hdr.busobj.domain.DataDomainLocator;
import gov.va.med.hds.hdr.busobj.patient.Patient;
import gov.va.med.hds.hdr.busobj.patient.XMLPatientBuilder;
import gov.va.med.hds.hdr.common.thread.Synchronizer;

public class PatientCorrelationProcessor extends MessageProcessor
{

    private DataDomain dataDomain = null;

    public PatientCorrelationProcessor()
    {
        super(null, null, null, false);
    }

    public PatientCorrelationProcessor(String domain, PropertyElement[] processorProperties, Synchronizer synchronizer, boolean isAuditing)
    {
        // processorProperties is not passed on; the superclass receives null.
        super(domain, null, synchronizer, isAuditing);
    }

    public boolean process(String rawMessage, String fileName)
    {
        try
        {

            if (dataDomain == null)
            {
                dataDomain = DataDomainLocator.getInstance().locate(domain);
            }

            Patient patient = XMLPatientBuilder.buildPaitient(rawMessage);
            // Synchronous, unlike the asynchronous correlation in the clinical processors, so an
            // error here stops the audit and reaches the caller.
            dataDomain.correlatePatient(patient);

            if (isAuditing)
            {
                // The template string is a fixed literal, not taken from configuration, and the
                // Patient object is passed as the audit data.
                auditMessage(rawMessage, "DNS:hdrims.DNS           /PatientTemplate", patient);
            }
        }
        catch (Exception e)
        {
            throw IMSException.getIMSException("An error occurred while trying to correlate the patient.", e);
        }
        return true;

    }

}
