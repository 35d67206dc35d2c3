package gov.va.med.hds.hdr.busobj.domain;

/**
 * Checked exception for a patient object that lacks the required national identifier.
 */
public class NoNationalIdentifierException extends Exception 
{
	private static final String DEFAULT_MSG = "Required national identifier not available in patient object.";
	/**
	 * Constructs an instance with no detail message.
	 */
	public NoNationalIdentifierException() {
		super(DEFAULT_MSG);
	}
	
	/**
	 * Constructs an instance with the specified 
	 * detail message.
	 * @param msg the detail message.
	 */
	public NoNationalIdentifierException(String msg) {
		super(msg);
	}
	
	/**
	 * The cause is attached, but the message stays the fixed default.
	 */
	public NoNationalIdentifierException(Throwable cause) {
		super(DEFAULT_MSG, cause);
	}
	
	/**
	 * Constructs an instance with the specified detail message and
	 * cause.
	 * @param msg the detail message
	 * @param cause the  cause 
	 */
	public NoNationalIdentifierException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
