/*
 * Builds an MshSegment by reflection: the message version plus "MSH" selects an entry under
 * transformer/hl7segmenttypes, whose class attribute names the implementation. That class is then
 * built from the parsed field strings and the message info through its (String[], HL7MessageInfo)
 * constructor.
 */
package gov.va.med.hds.hdr.transformer.hl7.model;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;

import java.lang.reflect.Constructor;

/**
 * A factory to produce an instance of a particular MSH implementation based
 * on the version number.
 *
 */
public class MshSegmentFactory {
	private static final String XP_SEGMENT_TYPES =
		"transformer/hl7segmenttypes/*";
	private static final String ATTR_KEY = "key";
	private static final String ATTR_CLASS = "class";

	private MshSegmentFactory() {
	}
	
	/**
	 * Any lookup, loading or construction failure is printed and null is returned. This includes a
	 * version with no matching entry, which leaves clazz null.
	 */
	public static MshSegment createSegment(String[] fieldStrings, HL7MessageInfo messageInfo) {
		MshSegment segment = null;
		Class clazz;
		try {
			clazz = getSegmentClass(messageInfo.getVersion());

			Constructor constructor = clazz.getConstructor(
				new Class[] {String[].class, HL7MessageInfo.class});
			segment = (MshSegment)constructor.newInstance(new Object[] { fieldStrings, messageInfo });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return segment;
	}
	
	private static Class getSegmentClass(String version) throws ClassNotFoundException {
		Class clazz = null;
		// For example, version "2.4" gives the key "2.4MSH". The key attribute is compared
		// ignoring case.
		String key = version + "MSH";
		
		PropertyMgr pmgr = PropertyMgr.getInstance();
		PropertyElement[] propertyElements =
			pmgr.getProperties(XP_SEGMENT_TYPES);
			
		// Locate the segment class based on the version.
		//
		String k;
		for (int i = 0; i < propertyElements.length; i++) {
			k = propertyElements[i].getAttribute(ATTR_KEY);
			if ((k != null) && key.equalsIgnoreCase(k)) {
				clazz =
					Class.forName(
						propertyElements[i].getAttribute(ATTR_CLASS));
					// The first matching entry wins, so later duplicates of the same key are never
					// loaded.
					break;
			}
		}
		return clazz;
	}	
	
}
