package gov.va.med.hds.hdr.transformer.msgloader;

/**
 * MessageLoaderExceptions are used to indicate that the message loader has encountered an error.
 * 
 */
public class MessageLoaderException extends Exception
{  
    /**
     * Used by the no-argument and cause-only constructors.
     */
    private static final String DEFAULT_MSG = "An error was encountered while loading the message.";

    /**
     * Constructs a MessageLoaderException with the default message "An error was encountered while loading the message".
     */
    public MessageLoaderException()
    {
        super(DEFAULT_MSG);
    }

    /**
     * Constructs a MessageLoaderException with the specified detail message.
     * @param message the detail message.
     */
    public MessageLoaderException(final String message)
    {
        super(message);
    }

    /**
     * Constructs a MessageLoaderException with the specified root cause.
     * @param cause the root cause.
     */
    public MessageLoaderException(final Throwable cause)
    {
        // Keeps the default message instead of taking the cause's message; the cause stays
        // reachable through getCause().
        super(DEFAULT_MSG, cause);
    }

    /**
     * Constructs a MessageLoaderException with the specified detail message and root cause.
     * @param message the detail message.
     * @param cause the root cause.
     */
    public MessageLoaderException(final String message, final Throwable cause)
    {
        super(message, cause);
    }

   
    
}
