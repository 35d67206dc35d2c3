/*
 * Reads message metadata from a dom4j document whose root holds an "instance" element with
 * "attribute" children, each carrying a "name" attribute and a "field" child element. Every getter
 * looks up one attribute by name through getClinicalData. The two date getters then pass the raw
 * value to DateTimeUtility.normalizeDateString together with the sending facility id.
 */
package gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository;

import gov.ixlavia.common.util.DateTimeUtility;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

public class XMLDocumentMessageMetaData implements MessageMetaData {

	private Element clinicalElement = null;
	
	
	public XMLDocumentMessageMetaData(Document metaData)
	{
		clinicalElement =  metaData.getRootElement().element("instance");
	}
	
	/**
	 * Scans the attribute elements in document order and returns the field text of the first one
	 * whose name matches ignoring case, so "DFN" matches "dfn". With no match it returns an empty
	 * string rather than null.
	 */
	private String getClinicalData(String name)
	{
		String value = "";		
		List attributes = clinicalElement.elements("attribute");
		for(Iterator iter=attributes.iterator(); iter.hasNext();)
		{
			Element attr = (Element)iter.next();
			String attrName = attr.attribute("name").getText();
			if(attrName != null && attrName.equalsIgnoreCase(name))
			{
				value = attr.element("field").getText();
				break;
			}
		}
		return value;
	}
	
	public String getLocalId() {
		return getClinicalData("dfn");
	}

	@Override
	public String getPidDomain() {
		return getClinicalData("stationNo");
	}

	@Override
	public String getSendingApplication() {
		return getClinicalData("sendingApplication");
	}

	@Override
	public String getFacilityId() {
		return getClinicalData("sendingFacility");
	}

	@Override
	public String getMessageDateTime() {
		return DateTimeUtility.normalizeDateString(getClinicalData("messageDateTime"), getFacilityId());
	}

	@Override
	public String getVersion() {
		return getClinicalData("version");
	}

	@Override
	public String getMessageControlId() {
		return getClinicalData("messageControlId");
	}

	@Override
	public String getMessageType() {
		return getClinicalData("messageType");
	}
	
	@Override
	public String getClinicalId() {
		return getClinicalData("clinicalId");
	}
	
	@Override
	public String getClinicallyRelevantDate() {
		return DateTimeUtility.normalizeDateString(getClinicalData("clinicallyRelevantDate"), getFacilityId());
	}
}
