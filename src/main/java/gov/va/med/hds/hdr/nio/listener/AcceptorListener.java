package gov.va.med.hds.hdr.nio.listener;

import gov.va.med.hds.hdr.nio.server.Acceptor;

import java.nio.channels.SocketChannel;

/**
 * This interface is to be implemented by classes interested in receiving notification 
 * of socket conditions and data from the server connector.
 */
public interface AcceptorListener {

	/**
	 * New connection detected, connected event.
	 * 
	 * @param a The <code>Acceptor</code> object instance.
	 * @param sc The <code>SocketChannel</code> instance for connected socket.
	 */
	public void socketConnected(Acceptor a, SocketChannel sc);
	
	/**
	 * An error has occured on a server socket.
	 * 
	 * @param a The <code>Acceptor</code> object instance.
	 * @param ex The <code>Exception</code> that occured on socket.
	 */
	public void socketError(Acceptor a, Exception ex);
}
