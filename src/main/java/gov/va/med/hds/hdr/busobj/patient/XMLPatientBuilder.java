package gov.va.med.hds.hdr.busobj.patient;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * XMLPatientBuilder provides functionality for building a XmlPatient business object from 
 * a string representation of an UNTF patient instance.
 */
public class XMLPatientBuilder {

    /**
     * Get an instance of Patient from a UNTF Patient in string form.
     *
     * @param patientXML UNTF Patient in string form.
     * @return Patient instance
     * @throws PatientBuilderException
     */
    public static Patient buildPaitient(String patientXML)
            throws PatientBuilderException {
        try {
            // external entities and DTDs are not resolved
            SAXReader reader = new SAXReader();
            // With external entities and external DTD loading off, parsing reads only the given
            // string and fetches nothing from outside.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document document = reader.read(new StringReader(patientXML));
    
            return new XmlPatient(document);
        } catch (Exception e) {
            // Parse errors and XmlPatient construction failures are both reported as
            // PatientBuilderException with the original as cause.
            throw new PatientBuilderException(e);
        }
    }
}
