package gov.va.med.hds.hdr.common.adapter.pojo;

import gov.va.med.hds.hdr.common.adapter.AdaptationException;
import gov.va.med.hds.hdr.common.adapter.Adapter;
import gov.va.med.hds.hdr.common.adapter.AdapterCreationException;
import gov.va.med.hds.hdr.common.adapter.AdapterFactory;
import gov.va.med.hds.hdr.common.adapter.IncompatibleInputException;
import gov.va.med.hds.hdr.xml.XmlSerializer;

import java.io.IOException;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;

/**  An adapter factory that creates adapters responsible for
 * 	converting any POJO object into an XML Document object
 */
public class POJO2XMLAdapterFactory implements AdapterFactory {
    public Adapter createAdapter() throws AdapterCreationException {
        return this.new POJO2XMLAdapter();
    }

    /**
     *  Adapter to convert POJOs into XML Document form
     */
    protected class POJO2XMLAdapter implements Adapter {
        private Object input;
        private Document result;

        /**  Sets the input which will be processed.
         *   For this adapter to work, the input must be of the type XmlSerializer.
         */
        public void setInput(Object obj) throws IncompatibleInputException,
            IOException {
            // Any object is stored here; its type is only checked in adapt().
            this.input = obj;
        }

        /**  Transforms the XmlSerializer input into a Dom4j Document
         */
        public void adapt() throws AdaptationException {
            try {
                // Input that is not an XmlSerializer is skipped without error and leaves result
                // unchanged, so a fresh adapter then returns null.
                if (this.input instanceof XmlSerializer) {
                    result = DocumentFactory.getInstance()
                        .createDocument(((XmlSerializer) this.input).toXml());
                }
            } catch (Exception e) {
                // Failures from toXml() or from document creation are wrapped, with the original
                // kept as cause.
                throw new AdaptationException(
                    "Error adapting the object from its bean form to XML.", e);
            }
        }

        /**  Returns with the transformed result
         */
        public Object getResult() throws Exception {
            return result;
        }
    }
}
