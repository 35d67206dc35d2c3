package gov.ixlavia.transformer.commonadapters.message;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Every parsed field subclasses this; ComplexFieldBuilder loads classes named PACKAGE_PATH + "." +
 * type + "Field", so each complex type code needs a class of that name.
 */
public abstract class Field
{
	/**
	 * Type code such as "CE"; XML and print output use it as the element prefix, e.g. CE.1.
	 */
	protected String fieldType;
	/**
	 * Optional; when set, ComplexField.toXML adds it as a desc attribute on every component
	 * element.
	 */
	protected String fieldDesc;

	/**
	 * toString
	 *
	 * Get the string value of the value's field components with the appropriate
	 * delimiters.
	 *
	 * Each message field is represented as an object. An object is used because
	 * we need more data besides the field value to have an accurate picture of
	 * the field. Therefore, for the FIELD itself, we need the "field_type" and
	 * "field_value". Thus toString() returns the FIELD_VALUE.
	 *
	 * @return the string representation of the FIELD VALUE.
	 */
	public abstract String toString();

	/**
	 * toCOASFormat
	 *
	 * @return the string representation of the field for use by COAS.
	 */
	public abstract String toCOASFormat();

	/**
	 * toCOASComponents
	 *
	 * @return array of the value's field components.
	 */
	public abstract FieldComponent[] toCOASComponents();

	/**
	 * getValue
	 *
	 * @return the string representation of the CONTENTS of the field.
	 */
	public abstract String getValue();

	/**
	 * getComponents
	 *
	 * @return array of the value's field components.
	 */
	public abstract FieldComponent[] getComponents();

	/**
	 * getComponent
	 * 
	 * @return the component at the given index.
	 */
    public abstract String getComponent(int i);

	/**
	 * setType
	 *
	 * @param the type of the field (e.g. PN, SI, etc.).
	 * @return void.
	 */
	public void setType(String type) { fieldType = type; }

	/**
	 * getType
	 *
	 * @return type of the field.
	 */
	public String getType() { return fieldType; }

	/**
	 * setDesc
	 *
	 * @param the description of the field.
	 * @return void.
	 */
	public void setDesc(String desc) { fieldDesc = desc; }

	/**
	 * getDesc
	 *
	 * @return description of the field.
	 */
	public String getDesc() { return fieldDesc; }

	/**
	 * isSimpleField
	 *
	 * @return true if the field is simple, and false otherwise.
	 */
	public abstract boolean isSimpleField();

	/**
	 * printXML
	 *
	 */
	public abstract void printXML();

	/**
	 * toXML
	 *
	 * @return String version of the xml.
	 */	
	public abstract String toXML();

	/**
	 * print
	 *
	 */
	public abstract void print();

	/**
	 * display
	 *
	 */
	public abstract void display(DefaultMutableTreeNode parent);

}
