/*
 * A checked exception that MPIException extends, so a catch of this type also receives master
 * patient index failures.
 */
package gov.va.med.hds.hdr.service;

/**
 * Checked failure of a service: its creation, lookup or use.
 */
public class ServiceException extends Exception {

    private static final String DEFAULT_MESSAGE = "A service related exception occurred.";

    public ServiceException() {
        super(DEFAULT_MESSAGE);
    }

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message stays the fixed text rather than the cause's toString, which a cause-only
     * Exception constructor would use.
     */
    public ServiceException(Throwable cause) {
        super(DEFAULT_MESSAGE, cause);
    }
}
