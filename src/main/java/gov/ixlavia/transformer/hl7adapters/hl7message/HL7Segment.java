/*
 * Base for HL7 segment objects built on Segment: it keeps the message info given at construction
 * and leaves toString, getTypes and initSegment to subclasses. The accessors read and write the
 * inherited segment state. Three renderers walk segmentFields in order, skip null slots, number
 * fields from 1, and hand each field's content to the Field's own printXML, print or display. They
 * print to standard output or build a Swing tree.
 */
package gov.ixlavia.transformer.hl7adapters.hl7message;

import gov.ixlavia.transformer.commonadapters.message.Field;
import gov.ixlavia.transformer.commonadapters.message.Segment;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Abstract class defining the mechanisms for working with HL7 segment objects.
 */
abstract public class HL7Segment extends Segment {

    protected static final String HL7_22 = "2.2";
    protected static final String HL7_24 = "2.4";

    /**
     * Kept for subclasses through this protected field; the constructor only stores it.
     */
    protected HL7MessageInfo messageInfo = null;

    public HL7Segment(HL7MessageInfo messageInfo)
    {
        this.messageInfo = messageInfo;
    }

    abstract public String toString();
    abstract public String[] getTypes();

    /**
     * Subclasses fill the segment from its name and its split field strings.
     */
    abstract protected void initSegment(String segmentName, String[] fieldStrings);

    @Override
    public String[] getFieldTypes() {
        return fieldTypes;
    }

    @Override
    public void setFieldTypes(String[] fieldTypes) {
        this.fieldTypes = fieldTypes;
    }

    public String getSegmentDesc() {
        return segmentDesc;
    }

    public void setSegmentDesc(String segmentDesc) {
        this.segmentDesc = segmentDesc;
    }

    public Field[] getSegmentFields() {
        return segmentFields;
    }

    public void setSegmentFields(Field[] segmentFields) {
        this.segmentFields = segmentFields;
    }

    public int getSegmentIndex() {
        return segmentIndex;
    }

    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    public String getSegmentType() {
        return segmentType;
    }

    public void setSegmentType(String segmentType) {
        this.segmentType = segmentType;
    }

    /**
     * Prints the hl7 seg out in an XML like format
     */
    public void printXML() {
        // The opening tag uses the segment type; the matching close is printed after all fields.
        System.out.println("  <" + segmentType + ">");

        // The suffix follows index % 10: index 0 prints "1ST", 1 "2ND", 2 "3RD", 3 "4TH",
        // except that positions 11 to 20 of each hundred always print "TH".
        if ((getIndex()%100)/10==1) {
            // For example, index 11 (the 12th segment) prints "12TH" instead of "12ND", while
            // index 21 prints "22ND".
            System.out.println("    <!-- THIS IS THE " + (getIndex()+1) + "TH SEGMENT IN THE MESSAGE -->");
        } else if (getIndex()%10==0) {
            System.out.println("    <!-- THIS IS THE " + (getIndex()+1) + "ST SEGMENT IN THE MESSAGE -->");
        } else if (getIndex()%10==1) {
            System.out.println("    <!-- THIS IS THE " + (getIndex()+1) + "ND SEGMENT IN THE MESSAGE -->");
        } else if (getIndex()%10==2) {
            System.out.println("    <!-- THIS IS THE " + (getIndex()+1) + "RD SEGMENT IN THE MESSAGE -->");
        } else {
            System.out.println("    <!-- THIS IS THE " + (getIndex()+1) + "TH SEGMENT IN THE MESSAGE -->");
        }

        // The description comment is printed only when the description is non-null and non-empty.
        if(segmentDesc!=null && segmentDesc.length()>0) {
            System.out.println("    <!-- " + segmentDesc + " -->");
        }

        // A null slot prints nothing but keeps its position, so the following field still prints
        // with its own 1-based number.
        for(int i=0; i<segmentFields.length; i++) {
            if(segmentFields[i]==null) {
                continue;
            }

            // Simple fields print inline between tags on one line; other fields get their tags on
            // separate lines around the nested output.
            if(segmentFields[i].isSimpleField()) {
                System.out.print("    <" + segmentType + "." + (i+1) + ">");
                segmentFields[i].printXML();
                System.out.println("</" + segmentType + "." + (i+1) + ">");
            } else {
                System.out.println("    <" + segmentType + "." + (i+1) + ">");
                segmentFields[i].printXML();
                System.out.println("    </" + segmentType + "." + (i+1) + ">");
            }
        }
        System.out.println("  </" + segmentType + ">");
    }

    /**
     * Prints the HL7 segment to the screen for testing
     */
    public void print() {
        // Uses the same 1-based numbering as printXML.
        System.out.println("  Segment " + (getIndex()+1) + " Type: " + segmentType + " Name: " + segmentDesc);

        for(int i=0; i<segmentFields.length; i++) {
            if(segmentFields[i]==null) {
                continue;
            }
            if(segmentFields[i].isSimpleField()) {
                // The value is framed by "=>" and "<=" so leading and trailing spaces stay
                // visible.
                System.out.print("    " + segmentType + "." + (i+1) + ":  =>");
                segmentFields[i].print();
                System.out.println("<=");
            } else {
                System.out.println("    " + segmentType + "." + (i+1) + ":");
                segmentFields[i].print();
            }
        }

        System.out.println("  --End of Segment " + (getIndex()+1) + " #");
    }

    public void display(DefaultMutableTreeNode parent){
        DefaultMutableTreeNode fldNode, segNode;
        // Label example: type "X", index 0, description "D" gives "X [1]  D"; a null description
        // shows as "null".
        segNode = new DefaultMutableTreeNode(segmentType + " [" + (getIndex()+1) + "]  " + segmentDesc);
        parent.add(segNode);

        for(int i=0; i<segmentFields.length; i++) {
            if(segmentFields[i]==null) {
                continue;
            }
            // Each non-null field gets its own child node named type.position, and the field adds
            // its content beneath it.
            fldNode = new DefaultMutableTreeNode(segmentType + "." + (i+1));
            segNode.add(fldNode);

            if(segmentFields[i].isSimpleField()) {
                segmentFields[i].display(fldNode);
            } else {
                segmentFields[i].display(fldNode);
            }
        }
    }
}
