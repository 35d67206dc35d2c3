package gov.va.med.hds.hdr.common.rpc.broker;

/**
 * InvocationException thrown if an error is encountered while invoking the request broker.
 */
public class InvocationException extends Exception {

    /**
     * Default constructor.
     */
    public InvocationException() {
        // Used when no detail message is supplied.
        super("An error was encountered while invoking the request broker");
    }

    /**
     * Constructor.
     *
     * @param message A detail message for this exception.
     */
    public InvocationException(String message)
    {
        super(message);
    }

    /**
     * Constructor.
     *
     * @param cause Another throwable that is the underlying cause for this invocation exception to be thrown.
     */
    public InvocationException(Throwable cause)
    {
        // Keeps the cause for getCause() but uses this fixed text as the message instead of the
        // cause's own message.
        super("An error was encountered while invoking the request broker.", cause);
    }

    /**
     * Constructor.
     *
     * @param message A detail message for this exception.
     * @param cause Another throwable that is the underlying cause for this invocation exception to be thrown.
     */
    public InvocationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
