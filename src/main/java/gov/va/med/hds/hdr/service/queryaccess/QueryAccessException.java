/*
 * Checked exception for query access failures, offering the four usual message and cause
 * constructor forms of Exception.
 */
package gov.va.med.hds.hdr.service.queryaccess;

public class QueryAccessException extends Exception {

	public QueryAccessException() {
	}

	public QueryAccessException(String message) {
		super(message);
	}

	public QueryAccessException(Throwable cause) {
		super(cause);
	}

	public QueryAccessException(String message, Throwable cause) {
		super(message, cause);
	}

}
