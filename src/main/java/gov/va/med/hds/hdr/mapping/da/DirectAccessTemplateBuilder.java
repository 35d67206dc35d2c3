package gov.va.med.hds.hdr.mapping.da;

import gov.va.med.hds.hdr.busobj.vhim.common.Template;
import gov.va.med.hds.hdr.common.util.StringHelper;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.hl7.HL7MessageInfoImpl;
import gov.va.med.hds.hdr.mapping.da.hl7.SegmentSpecification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utility class for building template instances through direct access mapping.
 */
public class DirectAccessTemplateBuilder {

	private List segmentSpecifications;

	/**
	 * Builds the template given an HL7 message text document.
	 * @param message HL7 message.
	 * @return The template model object. 
	 */
	public Template buildTemplate(String message) {
		HL7MessageInfo messageInfo = new HL7MessageInfoImpl(message);
		Map<String, Object> data = new HashMap<String, Object>();
		// Instructions read messageInfo from this shared map and are expected to store the result
		// under "template".
		data.put("messageInfo", messageInfo);
		SegmentDataMapper[] segments = identifySegments(StringHelper.split(message, HL7MessageInfo.LINE_DELIMETER),
				messageInfo, data);
		// Mappers run in message order on one shared map, so values from earlier segments are
		// visible to later ones.
		for (int i = 0; i < segments.length; i++) {
			segments[i].executeInstructions();
		}
		// This is null if no instruction stored a "template" entry.
		return (Template) data.get("template");
	}

	/**
	 * Returns data mappers for the segments that match a segment specification.
	 * 
	 * @param segs
	 *            Segments of message
	 * @param messageInfo
	 *            Message information for parsing the message.
	 * @param data
	 *            Data accumulator to module data during mapping process.
	 * @return Data mappers for the matched segments in this document.
	 */
	public SegmentDataMapper[] identifySegments(String[] segs, HL7MessageInfo messageInfo, Map<String, Object> data) {
		// The specifications act as a sequence. After a match, only that specification's nexts are
		// candidates for the following segment. A segment that matches nothing exhausts the
		// iterator, so no later segment is mapped.
		Iterator iter = segmentSpecifications.iterator();
		SegmentSpecification ss = null;
		SegmentDataMapper s = null;
		List<SegmentDataMapper> segments = new ArrayList<SegmentDataMapper>();
		for (int i = 0; i < segs.length; i++) {
			while (iter.hasNext()) {
				ss = (SegmentSpecification) iter.next();
				if (ss.matches(segs[i])) {
					iter = ss.getNexts().iterator();
					break;
				}
				// This is cleared on each miss, so leaving the loop without a match leaves ss
				// null.
				ss = null;
			}
			if (ss != null) {
				s = new SegmentDataMapper();
				s.setMessageInfo(messageInfo);
				s.setName(ss.getName());
				s.setSegmentSpecification(ss);
				s.setText(segs[i]);
				s.setData(data);
				segments.add(s);
				ss = null;
			}
		}
		return segments.toArray(new SegmentDataMapper[segments.size()]);
	}

	/**
	 * Returns the list of segment specifications.
	 * @return List of segment specifications
	 */
	public List getSegmentSpecifications() {
		return segmentSpecifications;
	}

	/**
	 * Sets the list of segment specifications 
	 * @param segmentSpecifications Configured segment specifications.
	 */
	public void setSegmentSpecifications(List segmentSpecifications) {
		this.segmentSpecifications = segmentSpecifications;
	}

}
