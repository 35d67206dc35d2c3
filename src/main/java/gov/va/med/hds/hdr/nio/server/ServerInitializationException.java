/*
 * A checked exception, so each caller must catch or declare it; the four constructors differ only
 * in which message and cause they hand to Exception.
 */
package gov.va.med.hds.hdr.nio.server;

/**
 * Signals missing or unparsable server configuration; the constructors without a message use DEFAULT_MESSAGE.
 */
public class ServerInitializationException extends Exception {

    private static final String DEFAULT_MESSAGE = "Server could not be intialized. Please review configuration paramters for errors.";

    public ServerInitializationException() {
        super(DEFAULT_MESSAGE);
    }

    public ServerInitializationException(String message) {
        super(message);
    }

    public ServerInitializationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Exception(Throwable) would use the cause's toString as the message; this keeps the fixed
     * text instead and still stores the cause for getCause.
     */
    public ServerInitializationException(Throwable cause) {
        super(DEFAULT_MESSAGE, cause);
    }
}
