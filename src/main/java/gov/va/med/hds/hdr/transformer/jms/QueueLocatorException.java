/*
 * Checked exception for failures while building a queue locator from configuration.
 */
package gov.va.med.hds.hdr.transformer.jms;

public class QueueLocatorException extends Exception {

	public QueueLocatorException(String message) {
		super(message);
	}

	public QueueLocatorException(Throwable cause) {
		super(cause);
	}

	public QueueLocatorException(String message, Throwable cause) {
		super(message, cause);
	}
}
