/*
 * Adds a fixed prefix to messages passed alone; the two-argument form keeps the message unchanged.
 */
package gov.ixlavia.transformer.hl7adapters.hl7repository;

public class HL7RepositoryException extends Exception {
	public HL7RepositoryException(String message) {
		super("HL7RepositoryException -- " + message);
	}

	public HL7RepositoryException(String message, Throwable cause) {
		super(message, cause);
	}


}
