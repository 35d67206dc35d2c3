package gov.va.med.hds.hdr.nio.server;

import gov.va.med.hds.hdr.nio.AcceptSelectorHandler;
import gov.va.med.hds.hdr.nio.CallbackErrorHandler;
import gov.va.med.hds.hdr.nio.SelectorThread;
import gov.va.med.hds.hdr.nio.listener.AcceptorListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * Implements a <code>AcceptSelectorHandler</code> to take connections on a 
 * <code>ServerSocketChannel</code>. Classes implementing the <code>
 * AcceptorListener</code> interface handle created <code>SocketChannel
 * </code> objects.
 */
public final class Acceptor implements AcceptSelectorHandler {
	
	private ServerSocketChannel ssc;
	
	private final SelectorThread ioThread;

	private final int listenPort;
	
	private final int queueDepth;
	
	private final AcceptorListener listener;

	/**
	 * Constructs an Acceptor with the given listening port. The given 
	 * <code>AcceptorListener</code> will be notified of new sockets and 
	 * errors. Incoming connections will not be accepted until 
	 * {@link #openServerSocket} is called.
	 *
	 * @param listenPort The port to listen for connections from clients.
	 * @param ioThread The server IO thread.
	 * @param listener The class interested in receiving callbacks from the
	 * server connector.
	 */
	public Acceptor(int listenPort, final SelectorThread ioThread, 
			final AcceptorListener listener) {
		this.ioThread = ioThread;
		this.listenPort = listenPort;
		this.listener = listener;
		queueDepth = 1024;
	}

	/**
	 * Constructs an Acceptor with the given listening port and queue depth.
	 * The given <code>AcceptorListener</code> will be notified of new sockets 
	 * and errors. Incoming connections will not be accepted until 
	 * {@link #openServerSocket} is called.
	 *
	 * @param listenPort The port to listen for connections from clients.
	 * @param ioThread The server IO thread.
	 * @param listener The class interested in receiving callbacks from the
	 * server connector.
	 * @param queueDepth The desired server socket backlog queue length; 
	 * values below 1 fall back to 1024.
	 */
	public Acceptor(int listenPort, final SelectorThread ioThread, 
			final AcceptorListener listener, int queueDepth) {
		this.ioThread = ioThread;
		this.listenPort = listenPort;
		this.listener = listener;
		this.queueDepth = queueDepth < 1 ? 1024 : queueDepth;
	}

	/**
	 * Open the configured server socket so accept matching connection requests.
	 * @throws IOException
	 */
	public void openServerSocket() throws IOException {
		ssc = ServerSocketChannel.open();
		InetSocketAddress isa = new InetSocketAddress(listenPort);
		try {
			ssc.socket().bind(isa, queueDepth);
		} catch(IOException e) {
			try {
				ssc.close();
			} catch(IOException ce) {}
			throw e;
		}
		ioThread.registerChannelLater(ssc, SelectionKey.OP_ACCEPT, this, 
			new CallbackErrorHandler() {
				public void handleError(Exception ex) {
					listener.socketError(Acceptor.this, ex);
				}
			});
	}
	
	public String toString() {
		return "ListenPort: " + listenPort;
	}

	/**
	 * Handle an accept event.
	 */
	public void handleAccept() {
		SocketChannel sc = null;
		
		try {
			sc = ssc.accept();
			sc.socket();
			ioThread.addChannelInterestNow(ssc, SelectionKey.OP_ACCEPT);
		} catch(IOException e) {
			listener.socketError(this, e);
		}
		
		if(sc != null) {
			listener.socketConnected(this, sc);
		}
	}

	/**
	 * Closes the server socket.
	 */
	public void close() {
		try {
			ioThread.invokeAndWait(new Runnable() {
				public void run() {
					if(ssc != null) {
						try {
							ssc.close();
						} catch(IOException e) {}
					}
				}
			});
		} catch(InterruptedException e) {}
	}
}
