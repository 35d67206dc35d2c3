package gov.ixlavia.common.properties;

/**
 * This is a checked exception, so callers must catch or declare it. It carries only a message.
 */
public class NotFoundException extends Exception {

	public NotFoundException() {
	}

	/**
	 * Constructs an instance of <code>NotFoundException</code> with the
	 * specified detail message.
	 * 
	 * @param reason
	 *            the detail message.
	 */
	public NotFoundException(String reason) {
		super(reason);
	}
}
