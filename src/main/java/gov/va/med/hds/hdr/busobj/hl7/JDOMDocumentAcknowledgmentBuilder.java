package gov.va.med.hds.hdr.busobj.hl7;

import org.dom4j.Document;

/**
 * This class builds an XML Acknowledgment from an XML Document. It consists of
 * a single method that builds up the XmlAcknowledgment instance.
 */
public class JDOMDocumentAcknowledgmentBuilder {
	public static Acknowledgment buildAcknowledgment(Document document) {
		return new XmlAcknowledgment(document);
	}
}
