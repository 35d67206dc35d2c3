package gov.va.med.hds.hdr.common.adapter;

/**
 * An application level exception that can be thrown by an adapter factory
 * during an adaptation process.
 */
@SuppressWarnings("serial")
public class AdapterCreationException extends Exception {
    /**
     * Shared message for the no-argument and cause-only constructors.
     */
    private static final String DEFAULT_MSG = "An error occurred while creating the adapter object.";

    /**
     *  Use the superclass's constructor
     */
    public AdapterCreationException() {
        super(DEFAULT_MSG);
    }

    /**
     *  Use the superclass's constructor
     */
    public AdapterCreationException(String message) {
        super(message);
    }

    /**
     *  Use the superclass's constructor
     */
    public AdapterCreationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     *  Use the superclass's constructor
     */
    public AdapterCreationException(Throwable cause) {
        // The cause keeps its own message; this exception shows the default text, not the cause's
        // toString.
        super(DEFAULT_MSG, cause);
    }
}
