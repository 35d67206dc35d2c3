package gov.va.med.hds.hdr.common.rpc.command;

/**
 * Thrown to indicated that a command factory could not be initialized.
 */
public class CommandFactoryInitializationException extends Exception {

    public CommandFactoryInitializationException(String aMessage) {
        super(aMessage);
    }

    /**
     * Wraps the cause under a fixed default message, not the cause's own message.
     */
    public CommandFactoryInitializationException(Throwable aCause) {
        this("The command factory could not be initialialized.", aCause);
    }

    public CommandFactoryInitializationException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}
