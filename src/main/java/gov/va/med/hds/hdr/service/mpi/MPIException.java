/*
 * Extends ServiceException, so a catch of ServiceException also receives it; each constructor
 * passes its message and cause up unchanged, with this class's own text when no message is given.
 */
package gov.va.med.hds.hdr.service.mpi;

/**
 * Failure of the master patient index service.
 */
public class MPIException extends gov.va.med.hds.hdr.service.ServiceException {

    private static final String DEFAULT_MESSAGE = "A master patient index exception occurred.";

    public MPIException() {
        super(DEFAULT_MESSAGE);
    }

    public MPIException(String message) {
        super(message);
    }

    public MPIException(String message, Throwable cause) {
        super(message, cause);
    }

    public MPIException(Throwable cause) {
        super(DEFAULT_MESSAGE, cause);
    }
}
