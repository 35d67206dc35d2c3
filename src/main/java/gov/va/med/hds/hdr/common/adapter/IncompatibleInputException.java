package gov.va.med.hds.hdr.common.adapter;

/**  An exception to be thrown when a client sends an input value to a service
 * 	that is incompatible with what the service expected.
 */
@SuppressWarnings("serial")
public class IncompatibleInputException extends Exception {
    /**
     * Default message for the no-argument and cause-only constructors.
     */
    private static final String DEFAULT_MSG = "The input type provided is incompatible with this adapter.";

    public IncompatibleInputException() {
        super(DEFAULT_MSG);
    }

    public IncompatibleInputException(String message) {
        super(message);
    }

    public IncompatibleInputException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Pairs the cause with the default text instead of the cause's toString.
     */
    public IncompatibleInputException(Throwable cause) {
        super(DEFAULT_MSG, cause);
    }
}
