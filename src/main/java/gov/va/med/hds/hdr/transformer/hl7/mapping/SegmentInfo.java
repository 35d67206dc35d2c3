package gov.va.med.hds.hdr.transformer.hl7.mapping;

/**
 * Identifies a segment of a message type: the regular expression its text matches, the name it
 * is mapped under, the group it must appear in and whether it starts a new group.
 */
public class SegmentInfo implements Cloneable {

    private String messageType;
    private String segmentType;
    private String segmentName;
    private String identifyingExpression;
    private String groupName;
    private boolean newGroup;
    private boolean endGroup;

    public SegmentInfo(String messageType, String segmentType, String segmentName,
            String identifyingExpression, String groupName, boolean newGroup) {
        this.messageType = messageType;
        this.segmentType = segmentType;
        this.segmentName = segmentName;
        this.identifyingExpression = identifyingExpression;
        this.groupName = groupName;
        this.newGroup = newGroup;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getSegmentType() {
        return segmentType;
    }

    public String getSegmentName() {
        return segmentName;
    }

    public String getIdentifyingExpression() {
        return identifyingExpression;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isNewGroup() {
        return newGroup;
    }

    public boolean isEndGroup() {
        return endGroup;
    }

    public void setEndGroup(boolean endGroup) {
        this.endGroup = endGroup;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }
}
