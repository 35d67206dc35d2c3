/*
 * A command's execute throws this checked exception. The constructors without a message use the
 * fixed default text, and the cause-only form keeps that text rather than the cause's toString.
 */
package gov.va.med.hds.hdr.common.hl7command.norespcommand;

/**
 * Thrown to indicate that an exception occurred on command execution.
 */
public class CommandExecutionException extends Exception {

    private static final String DEFAULT_MESSAGE = "An error occured during the execution of the command.";

    public CommandExecutionException() {
        super(DEFAULT_MESSAGE);
    }

    public CommandExecutionException(String message) {
        super(message);
    }

    public CommandExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    public CommandExecutionException(Throwable cause) {
        super(DEFAULT_MESSAGE, cause);
    }
}
