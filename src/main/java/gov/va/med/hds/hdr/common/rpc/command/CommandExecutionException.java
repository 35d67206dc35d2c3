/*
 * Checked exception for failed command execution. The forms without a message use the default
 * text, and the cause-taking forms keep the original exception for getCause().
 */
package gov.va.med.hds.hdr.common.rpc.command;

/**
 * Thrown to indicate that an exception occurred on command execution.
 */
public class CommandExecutionException extends Exception {
    private static final String DEFAULT_MSG = "An error occured during the execution of the command.";

    public CommandExecutionException() {
        super(DEFAULT_MSG);
    }

    public CommandExecutionException(String aMessage) {
        super(aMessage);
    }

    public CommandExecutionException(Throwable aCause) {
        super(DEFAULT_MSG, aCause);
    }

    public CommandExecutionException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}
