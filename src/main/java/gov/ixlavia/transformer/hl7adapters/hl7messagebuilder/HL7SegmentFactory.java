package gov.ixlavia.transformer.hl7adapters.hl7messagebuilder;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.transformer.hl7adapters.hl7message.HL7Segment;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;

import java.lang.reflect.Constructor;

/**
 * Implementation of a segment factory. Is responsible for creating the segments for the HL7 disassembly.
 */
public class HL7SegmentFactory implements HL7SegmentFactoryIF
{
    private static final String XP_SEGMENT_TYPES = "transformer/hl7segmenttypes/*";
    private static final String ATTR_KEY = "key";
    private static final String ATTR_CLASS = "class";
    static String msgCntrlId = "";
    static String patientId = "";

    /**
     * Creates the appropriate HL7 segment.
     * @param segmentName - name of the segment to create
     * @param fieldStrings - the fields of the segment
     * @param messageInfo - information about the HL7 message
     * @return the created segment
     */
    public HL7Segment createSegment(
    		String segmentName, 
    		String fieldStrings[], 
    		HL7MessageInfo messageInfo)
    {
        HL7Segment segment = null;
        // Any lookup or reflection failure is printed and rethrown unchecked, so this method never
        // returns null.
        try {
            //1. Get the class to instantiate. This is based on the hl7 message version and segment name.
            Class clazz = getSegmentClass(segmentName, messageInfo.getVersion());

            // 3. With the class we can access the constructor.
            // The constructor takes the segment name, its fields and the message info.
            Constructor constructor = 
            	clazz.getConstructor(
            			new Class[] {
            					String.class,
            					String[].class,
            					HL7MessageInfo.class});
            
            // 4. We can now create an object of that class.
            segment = (HL7Segment) constructor.newInstance(new Object[] {
                        segmentName,
                        fieldStrings,
                        messageInfo});
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return segment;
    }

    /**
     * Loads the appropriate class from the property file.
     * @param segmentName the type of segment to load.
     * @param version the version for determining which class to load.
     * @return a class object
     */
    private Class getSegmentClass(String segmentName, String version)
    {
        // 1. Get the class from the property file.
        Class clazz = null;
        // Version and name are joined, so "2.4" and "PID" give "2.4PID", and the key is matched
        // ignoring case.
        String key = version + segmentName;
        PropertyMgr pmgr = PropertyMgr.getInstance();
        // The property manager is queried on every call.
        PropertyElement[] propertyElements = pmgr.getProperties(XP_SEGMENT_TYPES);
        for(int i = 0; i<propertyElements.length; i++){
        	String k = propertyElements[i].getAttribute(ATTR_KEY);
        	if(k != null) {
		        // The first matching entry whose class loads wins; entries whose class cannot be
		        // loaded are skipped.
		        if (key.equalsIgnoreCase(k)) { // matching key found - load its class and stop searching
		            try {
		                String c = propertyElements[i].getAttribute(ATTR_CLASS);
		                clazz = Class.forName(c);
		                break;
		            }
		            catch (ClassNotFoundException e) {
		                // class not loadable - keep searching
		            }
		        }
        	}
        }
        // The configuration needs an entry keyed by the version alone, which this call looks up
        // with an empty segment name.
        if (clazz==null && !"".equals(segmentName)) {
            //No class for this segment - fall back to the default segment class of the version
            clazz = getSegmentClass("", version);
        }

        return clazz;
    }
}
