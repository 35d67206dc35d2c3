/*
 * Wraps one HL7 segment: its type code, description, 0-based position in the message, and an array
 * of fields indexed from 0 but numbered from 1 in every output. printXML, print and display walk
 * that array, skip null entries and delegate to each field's method of the same kind, while
 * toString appends every entry. All four need setFields to have been called first.
 */
package gov.ixlavia.transformer.commonadapters.message;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Segment is a wrapper for hl7 segments
 * 
 */
public class Segment {

    protected String segmentType;
    protected String segmentDesc;
    /**
     * 0-based position of the segment in its message; every printed form shows it plus one.
     */
    protected int segmentIndex;
    protected Field[] segmentFields;
    /**
     * Stored and returned only; nothing else in this class reads it.
     */
    protected String[] fieldTypes;
    
    public Segment() {        
    }

    public String getType() {
        return segmentType;
    }

    public void setType(String type) {
        segmentType = type;
    }

    public String getDesc() {
        return segmentDesc;
    }

    public void setDesc(String desc) {
        segmentDesc = desc;
    }

    public void setFieldTypes(String[] types) {
        fieldTypes = types;
    }

    public String[] getFieldTypes() {
        return fieldTypes;
    }

    public void setIndex(int segIndex) {
        segmentIndex = segIndex;
    }
    
    public int getIndex() {
        return segmentIndex;
    }
    
    /**
     * Positions are 1-based as in HL7 numbering: position 1 returns array element 0, so position
     * must run from 1 to getFieldCount().
     */
    public Field getField(int position) {
        return segmentFields[position - 1];
    }

    public int getFieldCount() {
        // Returns -1 when no fields have been set, which distinguishes that case from a segment
        // set with an empty array.
        if (segmentFields == null) return -1;
        return segmentFields.length;
    }

    public void setFields(Field[] fields) {
        segmentFields = fields;
    }
    
    public Field[] getAllFields() {
        return segmentFields;
    }

    public void printXML() {
        
        System.out.println("  <" + segmentType + ">");
        // The suffix is chosen from the 0-based index mod 10. Index 0 prints "1ST", index 1 prints
        // "2ND", index 2 prints "3RD"; positions 11 to 20 of each hundred print "TH".
        if ( getIndex() % 100 / 10 == 1 )
            System.out.println("    <!-- THIS IS THE " + (getIndex()+1) + "TH SEGMENT IN THE MESSAGE -->");
        else if ( getIndex() % 10 == 0 )
            System.out.println("    <!-- THIS IS THE " + (getIndex()+1) + "ST SEGMENT IN THE MESSAGE -->");
        else if ( getIndex() % 10 == 1 )
            System.out.println("    <!-- THIS IS THE " + (getIndex()+1) + "ND SEGMENT IN THE MESSAGE -->");
        else if ( getIndex() % 10 == 2 )
            System.out.println("    <!-- THIS IS THE " + (getIndex()+1) + "RD SEGMENT IN THE MESSAGE -->");
        else 
            System.out.println("    <!-- THIS IS THE " + (getIndex()+1) + "TH SEGMENT IN THE MESSAGE -->");

        // The description comment is written only when it is non-empty.
        if ( segmentDesc != null && segmentDesc.length() > 0)
            System.out.println("    <!-- " + segmentDesc + " -->");
        
        // Each non-null field becomes an element named after the segment and its 1-based slot,
        // such as "PID.3"; null slots are skipped without renumbering the rest.
        for (int i = 0; i < segmentFields.length; i++) {
            if (segmentFields[i] != null) {
                // Simple fields print their value inline between open and close tags on one line,
                // and their open tag also carries a type attribute; other fields print their own
                // lines between separately indented tags.
                if (segmentFields[i].isSimpleField() ) {
                    if ( segmentFields[i].getDesc() != null ) {
                        System.out.print("    <" + segmentType + "." + (i + 1) + " desc=\"" + segmentFields[i].getDesc() + "\" type=\"" + segmentFields[i].getType() + "\">" );
                    } else {
                        System.out.print("    <" + segmentType + "." + (i + 1)+">");
                    }
                    segmentFields[i].printXML();
                    System.out.println("</" + segmentType + "." + (i + 1)+">");
                } else {
                    if ( segmentFields[i].getDesc() != null ) {
                        System.out.println("    <" + segmentType + "." + (i + 1) + " desc=\"" + segmentFields[i].getDesc() + "\">" );
                    } else {
                        System.out.println("    <" + segmentType + "." + (i + 1)+">");
                    }
                    segmentFields[i].printXML();
                    System.out.println("    </" + segmentType + "." + (i + 1)+">");
                }
            }
        }
        System.out.println("  </" + segmentType  + ">");

    }
    
    /**
     * 
     * Returns String representation of this Segment.
     * 
     */
    public String toString() {
    	StringBuffer sBuf = new StringBuffer( "SegmentType = " ).append( this.segmentType ).append( "\n" )
			.append( "SegmentDesc = " ).append( this.segmentDesc ).append( "\n" )
			.append( "Fields:" );
    	for ( int i = 0; i < this.segmentFields.length; i++ ) {
			// append(Object) uses each field's toString, and a null slot prints as "null".
			sBuf = sBuf.append( "\n\t" ).append( this.segmentFields[i] );
    	}
    	
    	return sBuf.toString();
        
    }

    public void print() {
        
        // Segment nnn Type: YYY Name: Mmmmmm  <- Heading 
        System.out.println("  Segment " + (getIndex()+1) + " Type: " + segmentType + " Name: " + segmentDesc);

        // Null slots are skipped, but later slots keep their 1-based numbers.
        for (int i = 0; i < segmentFields.length; i++) {
            // simple fields print as "type.n:  =>value<=", other fields print their own lines
            if ( segmentFields[i] != null ) {
                if ( segmentFields[i].isSimpleField() ) {
                    System.out.print("    " + segmentType + "." + (i + 1) + ":  =>");
                    segmentFields[i].print();
                    System.out.println("<=");
                } else {
                    System.out.println("    " + segmentType + "." + (i + 1) + ":");
                    segmentFields[i].print();
                }
            }

        }
        System.out.println("  --End of Segment " + (getIndex()+1) + " #");        
    }

    /*  Adds a node for this segment, with a child node per field, to the given tree node.
*/
    public void display(DefaultMutableTreeNode parent) {

        //segment
	DefaultMutableTreeNode segNode = new DefaultMutableTreeNode(segmentType +" [" + (getIndex()+1) + "]  "+ segmentDesc );

	// The segment node, labelled with type, 1-based position and description, is attached to
	// parent before its field nodes are added.
	parent.add(segNode);
	
        for (int i = 0; i < segmentFields.length; i++) {
	    //field

	    if ( segmentFields[i] != null ) {
		
		// Each field node is labelled only with segment type and slot number; the field adds its
		// value or components beneath it through its own display.
		DefaultMutableTreeNode fldNode = new DefaultMutableTreeNode(segmentType +"."+(i+1));
		segNode.add(fldNode);
		
                if ( segmentFields[i].isSimpleField() ) {
		    segmentFields[i].display(fldNode);
		} else {
		    segmentFields[i].display(fldNode);
                }
            }
	}
    }
    
}
