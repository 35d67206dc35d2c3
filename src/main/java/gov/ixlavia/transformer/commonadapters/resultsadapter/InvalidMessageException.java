package gov.ixlavia.transformer.commonadapters.resultsadapter;

/**
 * This class handles all invalid message exceptions that may
 * occur
 */
public class InvalidMessageException extends Exception{
    public InvalidMessageException(String s) {
        // Prefixes the text, so getMessage starts with "InvalidMessageException: ".
        super("InvalidMessageException: " + s);

    }
}
