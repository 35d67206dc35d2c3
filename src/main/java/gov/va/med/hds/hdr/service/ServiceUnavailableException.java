package gov.va.med.hds.hdr.service;

/**
 * Unchecked: a service could not be located or created. It is thrown from static initializers and from methods that declare nothing.
 */
public class ServiceUnavailableException extends RuntimeException {

    private static final String DEFAULT_MESSAGE = "The requested service is not available.";

    public ServiceUnavailableException() {
        super(DEFAULT_MESSAGE);
    }

    public ServiceUnavailableException(String message) {
        super(message);
    }

    public ServiceUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceUnavailableException(Throwable cause) {
        super(DEFAULT_MESSAGE, cause);
    }
}
