/*
 * Each adapter compiles its factory's classpath stylesheet into Templates once and caches them in
 * a static map shared by all factories and adapters. setInput takes a dom4j Document or an XML
 * string parsed with external entities turned off. adapt runs the transformation into bytes using
 * the document's encoding, or iso-8859-1 when it has none, and decodes them into the String that
 * getResult returns. Calls must go setInput, then adapt, then getResult.
 */
package gov.va.med.hds.hdr.common.adapter.xslt;

import gov.va.med.hds.hdr.common.adapter.AdaptationException;
import gov.va.med.hds.hdr.common.adapter.Adapter;
import gov.va.med.hds.hdr.common.adapter.AdapterCreationException;
import gov.va.med.hds.hdr.common.adapter.AdapterFactory;
import gov.va.med.hds.hdr.common.adapter.IncompatibleInputException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXReader;
import org.springframework.core.io.ClassPathResource;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *  Class used to create XSLTAdapter objects.
 */
public class XSLTAdapterFactory implements AdapterFactory {
    /**
     * Keyed by the stylesheet path. Sharing Templates is allowed because each adapt call makes its
     * own Transformer from them.
     */
    private static final Map<String, Templates> TEMPLATE_MAP =
            new Hashtable<String, Templates>();

    /**
     * Protected so subclass factories can pass the same path to their own adapters.
     */
    protected String stylesheet = null;

    public XSLTAdapterFactory(String stylesheet) {
        this.stylesheet = stylesheet;
    }

    private static Document parseXml(String text)
        throws DocumentException, SAXException {
        SAXReader reader = new SAXReader();
        // Both external entity kinds are turned off, and the resolver below answers any entity
        // with empty input, so parsing reads nothing outside the string.
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });

        // For text starting with <?xml version="1.0" encoding="UTF-8"?>, lookingAt matches at the
        // start of the trimmed text and group 1 is UTF-8. Without such a declaration the encoding
        // stays null.
        Matcher matcher = Pattern.compile(
            "<\\?xml[^>]*?encoding\\s*=\\s*[\"']([^\"']+)[\"']").matcher(text.trim());
        String encoding = matcher.lookingAt() ? matcher.group(1) : null;

        InputSource source = new InputSource(new StringReader(text));
        source.setEncoding(encoding);
        Document document = reader.read(source);
        // When the parser reports no encoding, the one taken from the declaration, possibly null,
        // is recorded so adapt can use it for output.
        if (document.getXMLEncoding() == null) {
            document.setXMLEncoding(encoding);
        }
        return document;
    }

    /**  Returns an XSLTAdapter that uses the stylesheet
     */
    public Adapter createAdapter() throws AdapterCreationException {
        try {
            return this.new XSLTAdapter(this.stylesheet);
        } catch (IOException e) {
            // IOException here comes from opening the stylesheet on the classpath in the adapter
            // constructor.
            throw new AdapterCreationException(
                "Stylesheet file path is invalid. Could not create adapter object.",
                e);
        } catch (TransformerConfigurationException e) {
            throw new AdapterCreationException(e);
        }
    }

    /**
     *  An XSLTAdapter is responsible for performing a transformation
     *  on a received message. It is always dependent upon the stylesheet
     *  it received from the XSLTAdapterFactory.
     */
    protected class XSLTAdapter implements Adapter {
        protected Document input = null;
        protected String result = null;
        protected Templates templates = null;

        /**  Constructs a new adapter for the stylesheet at the given
             classpath location. The compiled templates are cached per
             stylesheet and reused by later adapters.
         */
        public XSLTAdapter(String stylesheet)
            throws IOException, TransformerConfigurationException {

            // On a cache hit the stylesheet is not read or compiled again.
            templates = TEMPLATE_MAP.get(stylesheet);

            if (templates == null) {
                TransformerFactory factory = TransformerFactory.newInstance();

                InputStream in = new ClassPathResource(stylesheet).getInputStream();
                try {
                    // The stylesheet bytes are decoded with the platform default charset by
                    // InputStreamReader.
                    Source source =
                            new SAXSource(new InputSource(new BufferedReader(new InputStreamReader(in))));
                    templates = factory.newTemplates(source);
                } finally {
                    // The stream is closed even when compiling fails; nothing is cached then, so
                    // the next adapter tries again.
                    in.close();
                }

                TEMPLATE_MAP.put(stylesheet, templates);
            }
        }

        /**
         *  Transform the input data into the target result
         */
        public void adapt() throws AdaptationException {
            long startTime = System.currentTimeMillis();

            try {
                // Thrown inside the try, so it reaches the caller wrapped in an
                // AdaptationException.
                if (this.templates == null) {
                    throw new Exception("The templates object is null.");
                }

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                Transformer transformer = templates.newTransformer();
                // If setInput was never called, input is null and the NullPointerException here
                // also ends up wrapped as an AdaptationException.
                String encoding = this.input.getXMLEncoding();
                // A document without a declared encoding is written as iso-8859-1; one declaring
                // UTF-8 is written as UTF-8.
                String outputEncoding = null == encoding ? "iso-8859-1" : encoding;
                // The same encoding is used to write the bytes and to decode them into the result
                // string, so the two stay in step.
                transformer.setOutputProperty(OutputKeys.ENCODING, outputEncoding);

                Source source = new DocumentSource(this.input);
                Result result = new StreamResult(new BufferedOutputStream(bos));

                long beginXSLTime = System.currentTimeMillis();
                transformer.transform(source, result);

                // The bytes are turned back into text with the output encoding.
                this.result = bos.toString(outputEncoding);

            } catch (Exception e) {
                // Every failure in this method, whether from the transformer, decoding or a
                // missing input, comes out as one AdaptationException carrying the original cause.
                throw new AdaptationException(
                    "An error occurred while adapting the data.", e);
            }
        }

        /**  Returns the results from transformer
         */
        public Object getResult() throws Exception {
            // Stays null until adapt succeeds; subclasses split or reparse this string in their
            // own getResult.
            return this.result;
        }

        /**  Set the input
         */
        public void setInput(Object obj)
            throws IncompatibleInputException, IOException {
            try {
                if (obj != null && obj instanceof Document) {
                    // The caller's Document reference is kept as it is, so changes made to it
                    // before adapt show up in the transformation.
                    this.input = (Document) obj;
                } else if (obj != null && obj instanceof String) {
                    this.input = parseXml((String) obj);
                } else {
                    // Thrown inside the try, so the catch below wraps it again with the
                    // string-conversion message and keeps this one as the cause.
                    throw new IncompatibleInputException(
                        "Input object cannot be null.");
                }
            } catch (Exception e) {
                throw new IncompatibleInputException(
                    "XSLTAdapter could not convert string input to XML Document.",
                    e);
            }
        }
    }
}
