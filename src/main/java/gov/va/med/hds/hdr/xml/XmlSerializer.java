package gov.va.med.hds.hdr.xml;

import org.dom4j.Element;

/**
 * Persistable objects that implement this interface know how to
 * serialize themselves into an XML document fragment.
 */
public interface XmlSerializer {
	
	/**
	 * Convert the object to its XML document fragment.
	 * 
	 * @return Element The Element 
	 */
	public Element toXml();
}
