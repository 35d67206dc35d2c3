package gov.ixlavia.common.properties;

/**
 * This is a checked exception, so callers must catch or declare it. It carries only a message.
 */
public class DuplicateException extends Exception {

	public DuplicateException() {
	}

	/**
	 * Constructs an instance of <code>DuplicateException</code> with the
	 * specified detail message.
	 * 
	 * @param reason
	 *            the detail message.
	 */
	public DuplicateException(String reason) {
		super(reason);
	}
}
