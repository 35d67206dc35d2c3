/*
 * Callers must catch or declare this exception, since it is checked; the two constructors without
 * a message share one default text.
 */
package gov.ixlavia.common.properties;

/**
 * Checked exception for a missing or invalid entry in the application configuration.
 */
public class ApplicationConfigurationException extends Exception {

    private static final String DEFAULT_MESSAGE = "The application configuration is missing or invalid.";

    public ApplicationConfigurationException() {
        super(DEFAULT_MESSAGE);
    }

    public ApplicationConfigurationException(String message) {
        super(message);
    }

    public ApplicationConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ApplicationConfigurationException(Throwable cause) {
        // The default text stays the message here; Exception(Throwable) on its own would use the
        // cause's toString instead.
        super(DEFAULT_MESSAGE, cause);
    }
}
