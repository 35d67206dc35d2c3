package gov.va.med.hds.hdr.nio;

/**
 * Interface for selector handlers for server connection objects.
 */
public interface ConnectorSelectorHandler extends SelectorHandler {
	
	/**
	 * Handles connect events.
	 */
	public void handleConnect();
}
