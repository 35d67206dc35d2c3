package gov.va.med.hds.hdr.nio;

/**
 * Interface for selector handlers associated with packet channels.
 */
public interface ReadWriteSelectorHandler extends SelectorHandler {
	
	/**
	 * Handle channel read interest event.
	 */
	public void handleRead();
	
	/**
	 * Handle channel write interest event.
	 */
	public void handleWrite();
}
