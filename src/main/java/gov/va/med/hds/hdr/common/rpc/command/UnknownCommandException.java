package gov.va.med.hds.hdr.common.rpc.command;

/**
 * Thrown when the command named by an entry point can not be instantiated.
 */
public class UnknownCommandException extends Exception {

    private static final String DEFAULT_MESSAGE = "The command could not be instantiated.";

    public UnknownCommandException() {
        super(DEFAULT_MESSAGE);
    }

    public UnknownCommandException(String message) {
        super(message);
    }

    public UnknownCommandException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnknownCommandException(Throwable cause) {
        super(DEFAULT_MESSAGE, cause);
    }
}
