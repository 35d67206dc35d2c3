/*
 * Factory for adapters that turn one HL7Message into a dom4j Document using a named template. Each
 * adapter needs setInput before adapt, and getResult returns null until adapt succeeds. During
 * adapt, ResultAdapterFactory picks a result adapter from the message text, and that adapter
 * converts the same text with the template name.
 */
package gov.va.med.hds.hdr.common.rpc.command.queryaccess;

import gov.va.med.hds.hdr.common.adapter.AdaptationException;
import gov.va.med.hds.hdr.common.adapter.Adapter;
import gov.va.med.hds.hdr.common.adapter.AdapterFactory;
import gov.va.med.hds.hdr.common.adapter.IncompatibleInputException;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapter;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapterException;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapterFactory;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message;

import java.io.IOException;

import org.dom4j.Document;

public class HL72JDOMDocumentAdapterFactory implements AdapterFactory {

    private String templateName = null;

    public HL72JDOMDocumentAdapterFactory(String templateName) {

        this.templateName = templateName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see gov.va.med.hds.hdr.common.adapter.AdapterFactory#createAdapter()
     */
    public Adapter createAdapter() {

        // Each call returns a new adapter carrying the factory's template name, so adapters share
        // no input or result.
        return new HL72JDOMDocumentAdapter(templateName);

    }

    /**
     * Declared as an inner, non-static class, so each instance holds a reference to its enclosing
     * factory.
     */
    protected class HL72JDOMDocumentAdapter implements Adapter {

        private String templateName = null;

        private HL7Message inputSource = null;

        /**
         * This stays null until adapt completes.
         */
        private Document result = null;

        public HL72JDOMDocumentAdapter(String templateName) {

            this.templateName = templateName;
        }

        /*
         * (non-Javadoc)
         * 
         * @see gov.va.med.hds.hdr.common.adapter.Adapter#adapt()
         */
        public void adapt() throws AdaptationException {

            // Without a prior setInput, inputSource is null and the getMessage call throws a
            // NullPointerException, which is not wrapped in AdaptationException.
            try {

                // 1) Determine the result type
                ResultAdapter resultAdapter = ResultAdapterFactory
                        .createResultAdapter(inputSource.getMessage());

                // 2) Adapt the hl7 segment into the Document object
                result = (Document) resultAdapter.adapt(
                        inputSource.getMessage(), templateName);

            } catch (ResultAdapterException e) {
                // Only ResultAdapterException is wrapped. If the chosen adapter returns something
                // other than a Document, the cast throws ClassCastException instead.
                throw new AdaptationException(e);
            }

        }

        /*
         * (non-Javadoc)
         * 
         * @see gov.va.med.hds.hdr.common.adapter.Adapter#getResult()
         */
        public Object getResult() {

            return result;
        }

        /**
         * This changes the template only for later adapt calls on this adapter; the factory's
         * template is unaffected.
         */
        public void setTemplateName(String templateName) {
            this.templateName = templateName;

        }

        public void setInput(Object obj)
                throws IncompatibleInputException, IOException {

            // Null and non-HL7Message input are rejected. The exception message names the rejected
            // class, or says null.
            if (obj == null || !(obj instanceof HL7Message))
                throw new IncompatibleInputException("The input type "
                        + (obj == null ? null : obj.getClass().getName())
                        + " is not supported by this adapter.");

            this.inputSource = (HL7Message) obj;

        }

    }

}
