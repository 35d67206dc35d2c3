package gov.va.med.hds.hdr.mapping.bean.propertyeditor;

import gov.va.med.hds.hdr.mapping.da.ByteCodeRegistry;

import java.beans.PropertyEditorSupport;

/**
 * Utility property editor that will convert a lookup key into a Linker factory
 * via a ByteCodeRegistry.
 * 
 */
public class RegisteredLinkerPropertyEditor extends PropertyEditorSupport {

	private ByteCodeRegistry registry;

	/**
	 * Returns the byte code registry injected into the instance of the property editor
	 * @return The byte code registry
	 */
	public ByteCodeRegistry getRegistry() {
		return registry;
	}

	/**
	 * Sets the byte code registry that can be used to lookup Linker Factory instances.
	 * @param registry Byte Code Registry instance.
	 */
	public void setRegistry(ByteCodeRegistry registry) {
		this.registry = registry;
	}

	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		// An unknown or null key makes the registry throw BeanPropertyNotFoundException. The
		// registry must be set before the first conversion.
		setValue(registry.getLinkerFactory(text));
	}

}
