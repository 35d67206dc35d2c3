package gov.ixlavia.transformer.hl7adapters.hl7repository;

/**
 * Signals an invalid time value.
 */
public class InvalidTimeException extends Exception {

	/**
	 * The message text is prefixed with "InvalidTimeException Caught -- ".
	 */
	public InvalidTimeException( String message ) {
		super("InvalidTimeException Caught -- " + message);
	}
}
