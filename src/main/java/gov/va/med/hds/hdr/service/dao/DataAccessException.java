/*
 * A checked exception whose constructors mirror those of Exception, except that the two given no
 * message put DEFAULT_MESSAGE in its place, even when a cause is given.
 */
package gov.va.med.hds.hdr.service.dao;

/**
 * Checked failure of a data access object; wraps the underlying cause.
 */
public class DataAccessException extends Exception {

    private static final String DEFAULT_MESSAGE = "A data access exception occurred.";

    public DataAccessException() {
        super(DEFAULT_MESSAGE);
    }

    public DataAccessException(String message) {
        super(message);
    }

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataAccessException(Throwable cause) {
        super(DEFAULT_MESSAGE, cause);
    }
}
