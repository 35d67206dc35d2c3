package gov.va.med.hds.hdr.busobj.hl7;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * This class provides implementation of Acknowledgement interface as a result
 * of receiving an HL7 message encoded as an XML document. Only two key values
 * are required from the Acknowledgment XML message. Those are the originating
 * message control id and the acknowledgment code.
 */
public class XmlAcknowledgment implements Acknowledgment {
	private static final String XP_ACKNOWLEDGMENTCODE = "//graph/instance[@role='ack' and @type='Acknowledgment']/attribute[@name='code' and @type='PlainText']/field";
	private static final String XP_MESSAGECONTROLID = "//graph/instance[@role='ack' and @type='Acknowledgment']/attribute[@name='msgControlId' and @type='PlainText']/field";
	private Document document = null;

	/**
	 * Creates a new XmlAcknowledgment.
	 * 
	 * @param document
	 *            an XML document in the XML Acknowledgment format.
	 */
	public XmlAcknowledgment(Document document) {
		this.document = document;
	}

	/**
	 * Gets a simple dom4j value of a node specified by an xpath expression.
	 * 
	 * @param xpath
	 *            specifies the path to the text element to return.
	 * @return An element value present in the xml document represented by the
	 *         acknowledgment.
	 */
	private String getDocumentValue(String xpath) {
		String value = null;
		Node node = document.selectSingleNode(xpath);
		if (node != null) {
			value = node.getText();
		}
		return value;
	}

	/**
	 * Returns the originating message control id of the original message to
	 * which this acknowledgment is associated. This method extracts an
	 * attribute element from an XML Acknowledgment document.
	 */
	public String getOriginatingMessageControlId() {
		return getDocumentValue(XP_MESSAGECONTROLID);
	}

	/**
	 * Returns the acknowledgment code received from the receiving system for
	 * the corresponding original message.
	 */
	public String getAcknowledgmentCode() {
		return getDocumentValue(XP_ACKNOWLEDGMENTCODE);
	}

	/**
	 * @return Returns the document.
	 */
	public Document getDocument() {
		return document;
	}
}
