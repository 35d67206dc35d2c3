/*
 * Declares what a path-walking builder needs to find, create and attach template nodes; the create
 * methods return detached objects that the caller must pass to addContent.
 */
package gov.va.med.hds.hdr.transformer.template;

public interface TemplateBuilderDelegate 
{
	Object createInstance(InstanceData instanceData);
	Object createAttribute(String name, String type);
	Object createField(String name, String type);
	void addContent(Object parent, String name, Object content);
	/**
	 * Joins text to the field's current value with the separator between them; an empty current
	 * value takes the text alone.
	 */
	void appendFieldValue(Object parent, Object f, String text, char separator);
	void setFieldValue(Object parent, Object field, String value);
	Object getInstanceHavingTypeAndRole(Object parent, InstanceData instanceData);
	Object getAttributeHavingNameAndType(Object parent, String name, String type);
	Object getFieldHavingName(Object parent, String name);
}
