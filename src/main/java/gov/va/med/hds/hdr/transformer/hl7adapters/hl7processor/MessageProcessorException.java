package gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor;

/**
 * Checked exception for a message that a processor can not handle, e.g. when its configuration is missing.
 */
public class MessageProcessorException extends Exception {

    private static final String DEFAULT_MESSAGE = "The message could not be processed.";

    public MessageProcessorException() {
        super(DEFAULT_MESSAGE);
    }

    public MessageProcessorException(String message) {
        super(message);
    }

    public MessageProcessorException(String message, Throwable cause) {
        super(message, cause);
    }

    public MessageProcessorException(Throwable cause) {
        super(DEFAULT_MESSAGE, cause);
    }
}
