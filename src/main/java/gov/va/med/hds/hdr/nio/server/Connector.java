package gov.va.med.hds.hdr.nio.server;

import gov.va.med.hds.hdr.nio.CallbackErrorHandler;
import gov.va.med.hds.hdr.nio.ConnectorSelectorHandler;
import gov.va.med.hds.hdr.nio.SelectorThread;
import gov.va.med.hds.hdr.nio.listener.ConnectorListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * Implements a <code>ConnectorSelectorHandler</code> to open a connection to a 
 * remote address without blocking. The given <code>ConnectorListener</code> is 
 * told whether the connection was established or failed.
 */
public final class Connector implements ConnectorSelectorHandler {

	private SocketChannel sc;

	private final SelectorThread ioThread;

	private final InetSocketAddress remoteAddress;

	private final ConnectorListener listener;

	/**
	 * Constructs a Connector. Nothing is connected until {@link #connect} is 
	 * called.
	 * 
	 * @param ioThread The IO thread.
	 * @param remoteAddress The address to connect to.
	 * @param listener The class interested in the outcome of the connection.
	 */
	public Connector(SelectorThread ioThread, InetSocketAddress remoteAddress, 
			ConnectorListener listener) {
		this.ioThread = ioThread;
		this.remoteAddress = remoteAddress;
		this.listener = listener;
	}

	/**
	 * Starts connecting. The outcome is reported to the listener from the IO 
	 * thread.
	 * 
	 * @throws IOException If the connection cannot be started.
	 */
	public void connect() throws IOException {
		sc = SocketChannel.open();
		boolean connected;
		try {
			sc.configureBlocking(false);
			connected = sc.connect(remoteAddress);
		} catch(IOException | RuntimeException e) {
			try {
				sc.close();
			} catch(IOException ignore) {}
			throw e;
		}
		if(connected) {
			// Connected at once, as may happen on this host; no connect event will follow.
			ioThread.invokeLater(new Runnable() {
				public void run() {
					handleConnect();
				}
			});
			return;
		}
		ioThread.registerChannelLater(sc, SelectionKey.OP_CONNECT, this, 
			new CallbackErrorHandler() {
				public void handleError(Exception ex) {
					listener.connectionFailed(Connector.this, ex);
				}
			});
	}

	/**
	 * Handle a connect event.
	 */
	public void handleConnect() {
		try {
			sc.finishConnect();
		} catch(IOException e) {
			try {
				sc.close();
			} catch(IOException ignore) {}
			listener.connectionFailed(this, e);
			return;
		}
		listener.connectionEstablished(this, sc);
	}
}
