package gov.va.med.hds.hdr.common.adapter.xslt;

import gov.va.med.hds.hdr.common.adapter.Adapter;
import gov.va.med.hds.hdr.common.adapter.AdapterCreationException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerConfigurationException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *  An HxLab XML message may contain multiple observation collections; this XSLT
 *  adapter splits the transformed output into individual template XML documents.
 */

public class HxXML2TemplateXMLAdapterFactory extends XSLTAdapterFactory {

    public HxXML2TemplateXMLAdapterFactory(String stylesheet) {
        super(stylesheet);
    }

    /**
     * Parses with external entities off; any DTD or entity reference resolves to empty content
     * instead of being fetched.
     */
    private static Document parseXml(String text)
        throws DocumentException, SAXException {
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });

        // The declaration must open the trimmed text, since lookingAt anchors at the start; single
        // or double quotes both match.
        Matcher matcher = Pattern.compile(
            "<\\?xml[^>]*?encoding\\s*=\\s*[\"']([^\"']+)[\"']").matcher(text.trim());
        String encoding = matcher.lookingAt() ? matcher.group(1) : null;

        InputSource source = new InputSource(new StringReader(text));
        // The text is already characters, so SAX does not decode with this value; it is stored on
        // the document below when the parser reports none.
        source.setEncoding(encoding);
        Document document = reader.read(source);
        if (document.getXMLEncoding() == null) {
            document.setXMLEncoding(encoding);
        }
        return document;
    }

    /**
     * @see gov.va.med.hds.hdr.common.adapter.AdapterFactory#createAdapter()
     */
    public Adapter createAdapter() throws AdapterCreationException {

        try {
            return this.new HxXML2TemplateXMLAdapter(this.stylesheet);
        } catch (Exception ex) {
            throw new AdapterCreationException(ex);
        }
    }

    /**
     * Inner class adapter that extends from XSLTAdapterFactory.XSLTAdapter
     */
    protected class HxXML2TemplateXMLAdapter extends XSLTAdapterFactory.XSLTAdapter {

        public HxXML2TemplateXMLAdapter(String stylesheet) throws IOException,
            TransformerConfigurationException {
            super(stylesheet);
        }

        /** Extract the individual observation graphs from the XML document and return
         * each one as its own XML document in a List context
         * @see gov.va.med.hds.hdr.common.adapter.Adapter#getResult()
         */
        public Object getResult() throws Exception {
            List<Document> observations = new ArrayList<Document>();
            // The result is parsed anew on every call, so each getResult returns fresh documents.
            Document document = parseXml(this.result);

            /** When the parsed document reports no encoding, read it from the
             * XML declaration of the result, defaulting to iso-8859-1.
             */
            String encoding = document.getXMLEncoding();
            if (null == encoding) {
                // This pattern needs double quotes and a " ?>" ending on the first line; anything
                // else falls back to iso-8859-1.
                Pattern encodingPattern =
                        Pattern.compile("<\\?xml.*encoding=\"(.*)\" \\?>.*",
                        Pattern.CASE_INSENSITIVE);
                String xmlDeclaration =
                        this.result.split(System.getProperty("line.separator"),
                        2)[0].trim();
                Matcher encodingMatch = encodingPattern.matcher(xmlDeclaration);
                if (encodingMatch.matches()) {
                    encoding = encodingMatch.group(1);
                } else {
                    encoding = "iso-8859-1";
                }
                document.setXMLEncoding(encoding);
            }

            /* Add each observation element as an individual XML document
             *
             */
            List list = document.selectNodes("observations/graph");
            // The XPath is relative to the document node, so only graph children of an
            // observations root are taken.
            Iterator iter = list.iterator();
            Document observation = null;
            Element content = null;
            while (iter.hasNext()) {
                observation = DocumentHelper.createDocument();
                observation.setXMLEncoding(document.getXMLEncoding());
                // Detaching gives the element no parent, which lets it become another document's
                // root; it is also removed from the parsed document.
                content = (Element) ((Element) iter.next()).detach();

                // the detached graph element becomes the root of the new document
                observation.setRootElement(content);
                observation.setXMLEncoding(encoding);

                observations.add(observation);
            }

            return observations;
        }
    }
}
