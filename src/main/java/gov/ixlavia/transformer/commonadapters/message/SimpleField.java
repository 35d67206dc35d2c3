/*
 * Base for fields that hold one string value: components, COAS output, text, XML and tree display
 * all return or show that single value. Subclasses set their type code and override toCOASFormat.
 */
package gov.ixlavia.transformer.commonadapters.message;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Field is a wrapper for hl7 fields
 *
 */
public abstract class SimpleField extends Field {

    protected String value = null;

    public SimpleField() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String fieldValue) {
        value = fieldValue;
    }

    public FieldComponent[] getComponents() {
        // The value is wrapped as the only component, so a simple field looks like a one-component
        // field to callers that work with components.
        FieldComponent[] comp = new FieldComponent[1];
        comp[0] = new FieldComponent(value);
        return comp;
    }

    public FieldComponent[] toCOASComponents() {
        FieldComponent[] comp = new FieldComponent[1];
        comp[0] = new FieldComponent(value);
        return comp;
    }

    public String toCOASFormat() {
        return value;
    }

    public String toString() {
        return value;
    }

    public String getComponent(int index) {
        // Components are numbered from 1, so only index 1 returns the value and any other index
        // returns null.
        if (index == 1) return value;
        return null;
    }

    public boolean isSimpleField() {
        return true;
    }

    /**
     * Markup characters are escaped, so "A&B" prints as "A&amp;B". The value must be non-null.
     */
    public void printXML() {
        System.out.print(ComplexField.escapeXml(value));
    }

    public String toXML()
    {
        return ComplexField.escapeXml(value);
    }

    public void print() {
        System.out.print(value);
    }

    public void display(DefaultMutableTreeNode parent) {
	// Shows the value between arrows, matching the "=>value<=" form that Segment.print writes for
	// simple fields.
	parent.add( new DefaultMutableTreeNode( "=>" + value + "<="));
    }
}
