package gov.va.med.hds.hdr.busobj.domain;

/**
 * Checked exception for a request about a patient the domain has no record of.
 */
public class PatientNotKnownException extends Exception {
	private static final String DEFAULT_MSG = "The domain has no knowledge of the patient who's data is being requested.";
	/**
	 * Constructs an instance with no detail message.
	 */
	public PatientNotKnownException() {
		super(DEFAULT_MSG);
	}
	
	/**
	 * Constructs an instance with the specified 
	 * detail message.
	 * @param msg the detail message.
	 */
	public PatientNotKnownException(String msg) {
		super(msg);
	}
	
	/**
	 * Constructs an instance with the specified detail message and
	 * cause.
	 * @param msg the detail message
	 * @param cause the  cause 
	 */
	public PatientNotKnownException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	/**
	 * The cause is attached, but the message stays the fixed default.
	 */
	public PatientNotKnownException(Throwable cause) {
		super(DEFAULT_MSG, cause);
	}
}
