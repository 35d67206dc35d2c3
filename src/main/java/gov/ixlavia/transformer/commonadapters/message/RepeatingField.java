/*
 * Holds the repetitions of one field as an array of Field objects plus the separator text between
 * them. RepeatingFieldBuilder fills both through the setters, and only toString and the accessors
 * produce output from them.
 */
package gov.ixlavia.transformer.commonadapters.message;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * RepeatingField allows the caller to model a repeating
 * field.  It includes a delemiter between repeating fields
 *
 * Note this class is not fully implemented.
 */
public class RepeatingField extends Field {

    private String delimeter = null;
    private Field[] fields = null;

    /**
     * Writes the delimiter before each repetition, so delimiter "~" with repetitions "A" and "B"
     * gives "~A~B". The fields array must be set first.
     */
    public String toString() {
        String ret = "";

        for (int i = 0; i < fields.length; i++) {
            ret += delimeter + fields[i].toString();
        }

        return ret;
    }

    public String toCOASFormat() {
        return null;
    }

    public FieldComponent[] toCOASComponents() {
        return null;
    }

    public String getValue() {
        return null;
    }

    public FieldComponent[] getComponents() {
        return null;
    }

    public String getComponent(int index) {
        return null;
    }

    public boolean isSimpleField() {
        return false;
    }

    public void printXML() {

    }

    public String toXML() {
        return null;
    }

    public void print() {

    }

    public void display(DefaultMutableTreeNode parent) {
    }

    public String getDelimeter() {
        return delimeter;
    }

    public void setDelimeter(String del){
        delimeter = del;
    }

    public Field[] getFields() {
        return fields;
    }

    public void setFields(Field[] flds) {
        fields = flds;
    }
}
