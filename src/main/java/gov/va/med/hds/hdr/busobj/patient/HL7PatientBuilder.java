package gov.va.med.hds.hdr.busobj.patient;

import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapter;
import gov.va.med.hds.hdr.transformer.adapter.hl7er7.PatientResultAdapter;

import org.dom4j.Document;

/**
 * HL7PatientBuilder builds a patient from HL7 data.
 */

public class HL7PatientBuilder {

    /**
     * Template name handed to the adapter; it holds the same text as Patient.DEFAULT_TEMPLATE.
     */
    public static final String PATIENT_TEMPLATE = "DNS:hdrims.DNS           /PatientTemplate";

    /**
     * Empty constructor fixes javadoc warning.
     */
    public HL7PatientBuilder() {
    }

    /**
     * Builds a patient object using HL7 patient data.
     * @param input HL7 formatted patient data.
     * @param messageInfo HL7MessageInfo
     * @return patient object
     * @throws PatientBuilderException
     */
    public static Patient buildPatient(String input,
                                       HL7MessageInfo messageInfo)
            throws PatientBuilderException {

        try {
            ResultAdapter adapter =
                	new PatientResultAdapter("PATIENT", messageInfo);

            // Any failure, including the adapter returning something other than a dom4j Document,
            // ends up wrapped in PatientBuilderException.
            Document patient = (Document)adapter.adapt(input, PATIENT_TEMPLATE);
            return new XmlPatient(patient);
        } catch (Exception e) {
            // Callers see only PatientBuilderException, with the original exception kept as its
            // cause.
            throw new PatientBuilderException(e);

        }
    }
}
