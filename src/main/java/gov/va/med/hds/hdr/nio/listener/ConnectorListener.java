package gov.va.med.hds.hdr.nio.listener;

import gov.va.med.hds.hdr.nio.server.Connector;

import java.nio.channels.SocketChannel;

/**
 * This interface is to be implemented by classes interested in receiving notification 
 * of socket conditions and data from the client connector.
 */
public interface ConnectorListener {

	/**
	 * Notification from <code>Connector</code> when a connection has been established.
	 * 
	 * @param c The <code>Connector</code> object instance.
	 * @param sc The <code>SocketChannel</code> instance associated with the connector.
	 */
	public void connectionEstablished(Connector c, SocketChannel sc);
	
	/**
	 * Notification from <code>Connector</code> when a connection attempt has failed.
	 * 
	 * @param c The <code>Connector</code> object instance.
	 * @param ex The <code>Exception</code> instance associated with failure.
	 */
	public void connectionFailed(Connector c, Exception ex);
}
