/*
 * Builds the CHDR reply to a patient observations query as one newline-joined block of HL7 message
 * text. createAdapterFactory chooses the conversion by domain prefix. For VA domains, HL7Message
 * objects pass through unchanged; for HX domains, an XSLT stylesheet named in the domain's
 * properties converts them. buildKey and buildObservationsDocument both clear and refill the
 * inherited workBuffer, so on one instance they must not run interleaved.
 */
package gov.va.med.hds.hdr.common.rpc.command.queryaccess;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.va.med.hds.hdr.common.adapter.AdapterFactory;
import gov.va.med.hds.hdr.common.adapter.xslt.HxXML2HL7MessageAdapterFactory;
import gov.va.med.hds.hdr.common.rpc.response.CHDRResponseObject;
import gov.va.med.hds.hdr.common.util.Checksum;
import gov.va.med.hds.hdr.service.queryaccess.QueryAccessException;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message;

import java.util.AbstractMap;
import java.util.Iterator;

public class CHDRPatientObservationsByTypeAndTimespanCommand
        extends CDSPatientObservationsByTypeAndTimespanCommand {

    private final static String XP_HX_CHDR_STYLESHEET = "templates/template[@name='TEMPLATE_NAME']/stylesheet[@output='HL7']/@path";

    public CHDRPatientObservationsByTypeAndTimespanCommand(PropertyElement entryPoint) {
        super(entryPoint);
    }

    /**
     * createAdapterFactory - create AdapterFactory
     */
    protected AdapterFactory createAdapterFactory(String domain) throws QueryAccessException {
        AdapterFactory adapterFactory = null;
        if (domain != null && domain.startsWith("FHIE.GOV/VA")) {
            adapterFactory = new HL7NoOpAdapterFactory();
        } else if (domain != null && domain.startsWith("FHIE.GOV/HX")) {
            // The template name is used as a replaceFirst replacement string, so a $ or backslash
            // in it is treated specially. Example: template X gives
            // templates/template[@name='X']/stylesheet[@output='HL7']/@path.
            String xpath = XP_HX_CHDR_STYLESHEET.replaceFirst("TEMPLATE_NAME", getTemplate());
            PropertyMgr pm = PropertyMgr.getInstance(domain);
            // The property's value is the stylesheet path handed to the XSLT adapter factory.
            String styleSheet = pm.getProperty(xpath).getValue();
            adapterFactory = new HxXML2HL7MessageAdapterFactory(styleSheet);
        }
        // A null domain, or one matching neither prefix, yields null.
        return adapterFactory;
    }

    protected String preProcessICN(String aICN) {
        return Checksum.addChecksumToIcn(aICN);
    }

    /**
     * buildKey - build key
     * 
     * @param aObject
     *            the HL7 message
     * @return String of the form stationNumber_clinicalId
     * @throws Exception
     */
    protected String buildKey(Object aObject) throws Exception {
        HL7Message hL7Message = (HL7Message) aObject;
        workBuffer.setLength(0); // start with empty buffer
        // Example: station number 500 and clinical id 1234 give the key 500_1234.
        workBuffer.append(hL7Message.getStationNumber()).append("_");
        workBuffer.append(hL7Message.getClinicalId());
        return workBuffer.toString();
    }

    /**
     * buildObservationsDocument - build the observations document
     * 
     * @param observations
     *            map of HL7 messages
     * @return CHDRResponseObject containing the HL7 messages and the errors
     * @throws QueryAccessException
     */
    protected Object buildObservationsDocument(AbstractMap observations) throws QueryAccessException {

        // Each trimmed message is preceded by a newline, so the text starts with one. Messages A
        // and B give "\nA\nB", and an empty map gives an empty string.
        workBuffer.setLength(0);
        Iterator iter = observations.keySet().iterator();
        HL7Message hL7Message = null;
        String message = null;

        try {
            while (iter.hasNext()) {
                String key = (String) iter.next();
                hL7Message = (HL7Message) observations.get(key);
                message = hL7Message.getMessage().trim();
                workBuffer.append("\n").append(message);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("Exception: " + ex.getMessage());
            // Any failure, such as a message with null text, is rethrown as a QueryAccessException
            // carrying only the message text.
            throw new QueryAccessException(ex.getMessage());
        }
        // create a Response object, populate it and return it to the command
        // for further processing.
        CHDRResponseObject cHDRResponseObject = new CHDRResponseObject();
        cHDRResponseObject.setObservations(workBuffer.toString());
        // The inherited errors are passed along unchanged beside the joined text.
        cHDRResponseObject.setErrors(errors);
        return cHDRResponseObject;
    }

    /**
     * No clinically relevant date is read from HL7 messages; callers always get an empty string.
     */
    protected String getClinicallyRelevantDate(Object aObject) throws Exception {
        return "";
    }

}
