package gov.va.med.hds.hdr.mapping.da;

/**
 * Thrown when a Bean property is not found within a registry.
 */
public class BeanPropertyNotFoundException extends RuntimeException {

	/**
	 * objectName names the kind of lookup, such as "Mutator Factory". The key may be null.
	 */
	public BeanPropertyNotFoundException(String objectName, String beanMutatorKey) {
		super("The " + objectName + " associated with the key '" + beanMutatorKey
				+ "' could not be found. Please check your application configuration and try again.");
	}

}
