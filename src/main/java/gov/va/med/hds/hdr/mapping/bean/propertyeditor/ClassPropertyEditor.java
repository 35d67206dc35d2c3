package gov.va.med.hds.hdr.mapping.bean.propertyeditor;

import java.beans.PropertyEditorSupport;

/**
 * Converts a string to a class on the class path.
 * 
 */
public class ClassPropertyEditor extends PropertyEditorSupport {

	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		try {
			// Class.forName resolves the name through this class's own class loader, so the class
			// must be visible to it.
			setValue(Class.forName(text));
		} catch (ClassNotFoundException e) {
			// Only the message is kept; the ClassNotFoundException cause is not attached.
			throw new IllegalArgumentException(e.getMessage());
		}
	}

}
