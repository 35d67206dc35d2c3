/*
 * A checked exception; a constructor given only a cause still reports DEFAULT_MESSAGE, with the
 * cause kept for getCause rather than turned into the message.
 */
package gov.va.med.hds.hdr.transformer.template;

/**
 * Checked failure while building a template graph from a message.
 */
public class TemplateBuildingException extends Exception {

    private static final String DEFAULT_MESSAGE = "The template could not be built.";

    public TemplateBuildingException() {
        super(DEFAULT_MESSAGE);
    }

    public TemplateBuildingException(String message) {
        super(message);
    }

    public TemplateBuildingException(String message, Throwable cause) {
        super(message, cause);
    }

    public TemplateBuildingException(Throwable cause) {
        super(DEFAULT_MESSAGE, cause);
    }
}
