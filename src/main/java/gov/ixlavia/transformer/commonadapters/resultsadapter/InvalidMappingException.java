package gov.ixlavia.transformer.commonadapters.resultsadapter;

/**
 * This exception handles the thrown exception for every invalid
 * mapping attempt between the external and internal classes.
 */
public class InvalidMappingException extends Exception {
    /**
     * The message is passed on unchanged, unlike InvalidMessageException.
     */
    public InvalidMappingException(String message) {
        super(message);
    }
}
