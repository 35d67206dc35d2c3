package gov.va.med.hds.hdr.common.adapter;

/**
 * A general application level exception that can be thrown by an adapter
 * during an adaptation operation.
 */
@SuppressWarnings("serial")
public class AdaptationException extends Exception {
    /**
     * Message for the no-argument and cause-only constructors.
     */
    private static final String DEFAULT_MSG = "An error has occurred within the adapter sub-system.";

    /**
     *  Use the superclass's constructor
     */
    public AdaptationException() {
        super(DEFAULT_MSG);
    }

    /**
     *  Use the superclass's constructor
     */
    public AdaptationException(String message) {
        super(message);
    }

    /**
     *  Use the superclass's constructor
     */
    public AdaptationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     *  Use the superclass's constructor
     */
    public AdaptationException(Throwable cause) {
        // Uses the default text rather than the cause's toString, which Exception(Throwable) would
        // give.
        super(DEFAULT_MSG, cause);
    }
}
