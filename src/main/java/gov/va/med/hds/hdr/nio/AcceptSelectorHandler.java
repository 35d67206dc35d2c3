package gov.va.med.hds.hdr.nio;

/**
 * Interface defining a set of required methods for a Acceptor selector 
 * handler.
 */
public interface AcceptSelectorHandler extends SelectorHandler {

	/**
	 * Handles an accept event.
	 */
	public void handleAccept();
}
