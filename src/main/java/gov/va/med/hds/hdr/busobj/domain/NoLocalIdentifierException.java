package gov.va.med.hds.hdr.busobj.domain;

/**
 * Checked exception for a patient object that lacks the required local identifier.
 */
public class NoLocalIdentifierException extends Exception {

	private static final String DEFAULT_MSG = "Required local identifier not available in patient object.";
	/**
	 * Constructs an instance with no detail message.
	 */
	public NoLocalIdentifierException() {
		super(DEFAULT_MSG);
	}
	
	/**
	 * Constructs an instance with the specified 
	 * detail message.
	 * @param msg the detail message.
	 */
	public NoLocalIdentifierException(String msg) {
		super(msg);
	}
	
	/**
	 * Constructs an instance with the specified detail message and
	 * cause.
	 * @param msg the detail message
	 * @param cause the cause 
	 */
	public NoLocalIdentifierException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	/**
	 * The cause is attached, but the message stays the fixed default.
	 */
	public NoLocalIdentifierException(Throwable cause) {
		super(DEFAULT_MSG, cause);
	}
}
