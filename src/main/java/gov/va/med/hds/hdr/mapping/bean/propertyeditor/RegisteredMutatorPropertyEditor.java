package gov.va.med.hds.hdr.mapping.bean.propertyeditor;

import gov.va.med.hds.hdr.mapping.da.ByteCodeRegistry;

import java.beans.PropertyEditorSupport;

/**
 * Utility property editor that will convert a lookup key into a Mutator factory
 * via a ByteCodeRegistry.
 * 
 */
public class RegisteredMutatorPropertyEditor extends PropertyEditorSupport {

	private ByteCodeRegistry registry;

	public ByteCodeRegistry getRegistry() {
		return registry;
	}

	public void setRegistry(ByteCodeRegistry registry) {
		this.registry = registry;
	}

	@Override
	public void setAsText(String s) throws IllegalArgumentException {
		// This is a prefix lookup, so a bare "Cls.prop" resolves to whichever overload the
		// registry finds first.
		setValue(registry.getMutatorFactory(s));
	}

}
