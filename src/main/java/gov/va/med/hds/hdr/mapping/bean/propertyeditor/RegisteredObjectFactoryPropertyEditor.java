package gov.va.med.hds.hdr.mapping.bean.propertyeditor;

import gov.va.med.hds.hdr.mapping.da.ByteCodeRegistry;

import java.beans.PropertyEditorSupport;

/**
 * Utility class to convert an incoming string to an object factory instance via
 * a Registry of BeanObjectFactory instances
 * 
 */
public class RegisteredObjectFactoryPropertyEditor extends PropertyEditorSupport {

	private ByteCodeRegistry registry;

	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		// Unlike the linker and mutator editors, an unknown key is not an error here: it sets a
		// null value. The registry must be set before the first conversion.
		setValue(registry.getObjectFactory(text));
	}

	/**
	 * Returns the byte code registry instance being used to lookup object factories
	 * @return Byte code registry instance
	 */
	public ByteCodeRegistry getRegistry() {
		return registry;
	}

	/**
	 * Sets the byte code registry instance that will be used to lookup object factories. 
	 * @param registry Instance of byte code registry
	 */
	public void setRegistry(ByteCodeRegistry registry) {
		this.registry = registry;
	}

}
