package gov.va.med.hds.hdr.common.rpc.response.xslt;

import gov.va.med.hds.hdr.common.rpc.response.ResponseAdapter;
import gov.va.med.hds.hdr.common.rpc.response.ResponseAdapterException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Text;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class XSLTResponseAdapter implements ResponseAdapter {

    /**
     * Compiled templates are shared by all instances and keyed by the absolute style sheet file,
     * so each sheet is compiled once per JVM.
     */
    private static final Map TEMPLATE_MAP = new Hashtable();
    private Templates templates = null;

    /**
     * Construct an adapter that transforms input with the given XSL style sheet.
     * @param styleSheet path of the XSL style sheet
     * @throws ResponseAdapterException if the style sheet cannot be loaded
     */
    public XSLTResponseAdapter(String styleSheet) throws ResponseAdapterException {
        this(new File(styleSheet));
    }

    public XSLTResponseAdapter(File styleSheet) throws ResponseAdapterException {
        // If the templates object for this style sheet has already been instantiated, use it.
        templates = (Templates) TEMPLATE_MAP.get(styleSheet.getAbsoluteFile());
        try {
            if (templates == null) {
                TransformerFactory factory = TransformerFactory.newInstance();
                BufferedReader in = new BufferedReader(new FileReader(styleSheet));
                try {
                    Source s = new SAXSource(new InputSource(in));
                    templates = factory.newTemplates(s);
                } finally {
                    in.close();
                }
                // The templates are cached only after compiling succeeds, so a sheet that failed
                // to load is tried again on the next construction.
                TEMPLATE_MAP.put(styleSheet.getAbsoluteFile(), templates);
            }
        } catch (Exception e) {
            throw new ResponseAdapterException("An error occurred while instantiating the " +
                    "response adapter.", e);
        }
    }

    /**
     * Adapts the given string using the configured XSL style sheet.
     * @param data XML text to adapt
     * @return the adapted message
     * @throws ResponseAdapterException if the input cannot be parsed or transformed
     */
    public String adapt(String data) throws ResponseAdapterException {
        Document document = null;
        try {
            // Need a dom4j document in order to build a dom4j document source.
            SAXReader reader = new SAXReader();
            // External general and parameter entities are turned off, so parsing the input cannot
            // pull in outside files or URLs.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            document = reader.read(new StringReader(data));
        } catch (Exception e) {
            throw new ResponseAdapterException("An error occurred while adapting the input.", e);
        }
        return adapt(document);
    }

    public String adapt(Document aDocument) throws ResponseAdapterException {
        String output = "";
        try {
            // instantiate template based processor and transform source document into result document
            if (templates == null) {
                throw new Exception("The templates object is null.");
            }
            // Templates may be shared across threads through the cache, while a Transformer is
            // not, so a new one is made for each call.
            Transformer t = templates.newTransformer();
            // Wrap the dom4j documents as transformer source and result.
            DocumentSource source = new DocumentSource(aDocument);
            DocumentResult result = new DocumentResult();
            t.transform(source, result);

            // Now iterate over the dom4j document tree to get at adapted message.
            List l = result.getDocument().content();
            // Top-level text is appended as is and elements are serialized as XML. Other nodes,
            // such as comments, are dropped, and an empty result returns "".
            for (int i = 0; i < l.size(); i++) {
                Object o = l.get(i);
                if (o instanceof Text) {
                    output += ((Text) o).getText();
                } else if (o instanceof Element) {
                    output += ((Element) o).asXML();
                }
            }
            return output;
        } catch (Exception e) {
            throw new ResponseAdapterException("An error occurred while adapting the input.", e);
        }
    }
}
