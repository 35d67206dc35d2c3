package gov.va.med.hds.hdr.common.adapter.xslt;

import gov.va.med.hds.hdr.common.adapter.Adapter;
import gov.va.med.hds.hdr.common.adapter.AdapterCreationException;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HxHL7Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerConfigurationException;

/**
 *  An HxLab XML message may contain multiple HL7 messages; this XSLT adapter
 *  splits the transformed output into the individual HL7 messages.
 */
public class HxXML2HL7MessageAdapterFactory extends XSLTAdapterFactory {

    public HxXML2HL7MessageAdapterFactory(String stylesheet) {
        super(stylesheet);
    }

    /**
     * @see gov.va.med.hds.hdr.common.adapter.AdapterFactory#createAdapter()
     */
    @Override
    public Adapter createAdapter() throws AdapterCreationException {

        try {
            // Any construction failure, including a missing stylesheet, becomes an
            // AdapterCreationException carrying the cause.
            return this.new HxXML2HL7MessageAdapter(this.stylesheet);
        } catch (Exception ex) {
            throw new AdapterCreationException(ex);
        }
    }

    /**
     * Inner class adapter that extends from XSLTAdapterFactory.XSLTAdapter
     */
    protected class HxXML2HL7MessageAdapter extends XSLTAdapterFactory.XSLTAdapter {

        public HxXML2HL7MessageAdapter(String stylesheet) throws IOException,
            TransformerConfigurationException {
            super(stylesheet);
        }

        /** Extract the individual HL7 messages from the XML document, return the
         * individual HL7 messages as HX HL7 messages in a List context
         * @see gov.va.med.hds.hdr.common.adapter.Adapter#getResult()
         */
        public Object getResult() throws Exception {
            List<HxHL7Message> observations = new ArrayList<HxHL7Message>();

            //  trim surrounding whitespace; the text before the first MSH (first array element) is ignored
            result = result.trim();

            // split drops the delimiter, so each piece gets "MSH^" put back. For example,
            // "MSH^A|MSH^B" splits to ["", "A|", "B"] and yields "MSH^A|" and "MSH^B".
            String[] messages = result.split("MSH\\^");
            if (messages.length > 0) {
                // Starts at 1 to skip the text before the first MSH; a result with no MSH gives an
                // empty list.
                for (int i = 1; i < messages.length; i++) {
                    observations.add(new HxHL7Message("MSH^" + messages[i]));
                }
            }
            return observations;
        }
    }
}
