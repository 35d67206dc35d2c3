/*
 * This checked exception signals a missing command parameter. Without a message argument the
 * default text is used even when a cause is given; the cause's own text is then reachable only
 * through getCause.
 */
package gov.va.med.hds.hdr.common.hl7command.norespcommand;

/**
 * Thrown when a request graph lacks a parameter the command needs.
 */
public class InvalidParameterException extends Exception {

    private static final String DEFAULT_MESSAGE = "A required parameter was not found in the request.";

    public InvalidParameterException() {
        super(DEFAULT_MESSAGE);
    }

    public InvalidParameterException(String message) {
        super(message);
    }

    public InvalidParameterException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidParameterException(Throwable cause) {
        super(DEFAULT_MESSAGE, cause);
    }
}
