package gov.va.med.hds.hdr.nio;

/**
 * Declarative interface for error callback handlers.
 */
public interface CallbackErrorHandler {
	
	/**
	 * Implementing classes receive exceptions as a result of problem channel 
	 * operations.
	 * 
	 * @param ex The exception to handle.
	 */
	public void handleError(Exception ex);
}
