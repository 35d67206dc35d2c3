package gov.ixlavia.transformer.hl7adapters.hl7repository;

/**
 * Signals an invalid PID segment.
 */
public class InvalidPidException extends Exception {

	/**
	 * The message text is prefixed with "InvalidPidException -- ".
	 */
	public InvalidPidException(String message) {
		super ("InvalidPidException -- " + message);
	}
}
