/*
 * Runs one configured TCP server. The constructor creates a selector thread and reads the
 * settings. It then builds a pool of request handlers from the configured handler and broker
 * classes and opens a listening socket through an Acceptor. New connections come back through
 * socketConnected, which tunes the socket and wraps it in a PacketChannel with a fresh decoder and
 * encoder. Each arriving packet goes to a handler borrowed from the pool, and reading resumes
 * after each packet is sent. loadProperties must run before the pool and acceptor are created,
 * since both use its results.
 */
package gov.va.med.hds.hdr.nio.server;

import gov.ixlavia.common.logger.ErrorCode;
import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.nio.ProtocolDecoder;
import gov.va.med.hds.hdr.nio.ProtocolEncoder;
import gov.va.med.hds.hdr.nio.SelectorThread;
import gov.va.med.hds.hdr.nio.listener.AcceptorListener;
import gov.va.med.hds.hdr.nio.listener.PacketChannelListener;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Encapsulates the TCP Server, including its request handler pool.
 */
public class Server implements AcceptorListener, PacketChannelListener {

	/**
	 * Selector thread passed to the acceptor and to every PacketChannel this server creates;
	 * shutdown asks it to close.
	 */
	private final SelectorThread st;
	/**
	 * These defaults hold unless loadProperties finds a non-empty value for the matching key;
	 * timeoutMilliseconds differs because its key is required.
	 */
	private int port = 5001;
	private int timeoutMilliseconds = 3000;

	private ObjectPool handlers = null;
	private int lingerSeconds = 2;
	/**
	 * Passed to the Acceptor as its connection queue depth.
	 */
	private int queueDepth = 1024;

	private GenericObjectPool.Config poolConfig;

	/**
	 * Classes loaded by name from configuration: the handler and broker go to the pool factory,
	 * while the decoder and encoder are instantiated once per accepted connection.
	 */
	private Class requestHander = null;
	private Class requestBroker = null;
	private Class decoder = null;
	private Class encoder = null;

	public Server(String name, PropertyElement[] props) throws ServerInitializationException {
		// Create a SelectorThread
		try {
			// Built first because the Acceptor created below takes it.
			this.st = new SelectorThread(name);
		}
		catch (IOException e) {
			IMSException imse = IMSException.getIMSException(e, "Server initialization failed. An error occurred while initializing the SelectorThread.", 
					"Server.[Initialization]", ErrorCode.SRVR_001, new String[] {name} );
			throw new ServerInitializationException(imse.getMessage(), imse);		
		}
		
		// Fills port, poolConfig, the four classes and the socket settings; a missing required key
		// or an unparsable value aborts construction with ServerInitializationException.
		loadProperties(props);
		
		// Create a request handler pool
		handlers = new RequestHandlerPool(
				new PoolableRequestHandlerObjectFactory(this, requestHander, requestBroker),
				poolConfig);

	
		// Create an Acceptor for this Server
		Acceptor acceptor = new Acceptor(port, st, this, queueDepth /*Q Depth*/);

		// The pool already exists at this point, so any connection accepted once the socket opens
		// finds handlers set.
		try {
			acceptor.openServerSocket();
		}
		catch (IOException e) {
			IMSException imse = IMSException.getIMSException(e, "Server initialization failed. An error occured while opening server socket.", 
					"Server.[Initialization]", ErrorCode.SRVR_001, new String[] {name} );
			throw new ServerInitializationException(imse.getMessage(), imse);
		}
	}
	
	public ObjectPool getHandlers() {
		return this.handlers;
	}
	
	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.nio.listener.AcceptorListener#socketConnected(gov.va.med.hds.hdr.nio.server.Acceptor, java.nio.channels.SocketChannel)
	 */
	@Override
	public void socketConnected(Acceptor acceptor, SocketChannel sc) {
		// Any failure in this block closes the channel, including a decoder or encoder class
		// without an accessible no-argument constructor, so a half-initialized connection is not
		// left open.
		try {
			// Socket successfully connected.
			// Optionally, manage non-blocking socket properties here.
			sc.socket().setReceiveBufferSize(1024);
			sc.socket().setSendBufferSize(1024);
			// SO_TIMEOUT and SO_LINGER come from configuration; with linger on, close waits up to
			// lingerSeconds (default 2) for unsent data.
			sc.socket().setSoTimeout(this.timeoutMilliseconds);
			sc.socket().setSoLinger(true, this.lingerSeconds);
			
			// Initialize the protocol decoder/encoder here
			ProtocolDecoder pd = (ProtocolDecoder)this.decoder.newInstance();
			ProtocolEncoder pe = (ProtocolEncoder)this.encoder.newInstance();
	
			// Create a new PacketChannel for reading/writing from channel
			PacketChannel pc = new PacketChannel(sc, st, pd, pe, this);
	
			// Start reads from client.
			pc.resumeReading();
		} 
		catch (Exception e) {
			IMSException.getIMSException(e, "An error occurred while intializing the socket connection.",
					"Server.socketConnected");
			// A close failure is reported separately and does not replace the first error.
			try {
				sc.close();
			}
			catch (IOException ioe) {
				IMSException.getIMSException(ioe, "An error occurred while closing the socket connection.",
						"Server.socketConnected");
			}
		}
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.nio.listener.AcceptorListener#socketError(gov.va.med.hds.hdr.nio.server.Acceptor, java.lang.Exception)
	 */
	@Override
	public void socketError(Acceptor acceptor, Exception e) {
		// Acceptor errors are passed to IMSException.getIMSException and nothing else changes.
		IMSException.getIMSException(e, "A socket error occurred.", "Server.socketError");
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.nio.listener.PacketChannelListener#packetArrived(gov.va.med.hds.hdr.nio.server.PacketChannel, java.nio.ByteBuffer)
	 */
	@Override
	public void packetArrived(PacketChannel pc, ByteBuffer pckt) {
		// Borrow a handler from the pool and pass it the packet.
		try {
			// borrowObject follows poolConfig: with whenExhaustedAction 1 (block) it waits up to
			// maxWait ms, with 0 (fail) it throws, and with 2 (grow) it creates a handler beyond
			// maxActive. Any exception lands in the catch below, and the packet is not handled.
			RequestHandler requestHandler = (RequestHandler)this.handlers.borrowObject();
			requestHandler.notifyHandler(pc, pckt);
		}
		catch (Exception e) {
			IMSException.getIMSException(e, "An error occurred while processing request.", "Server.packetArrived");
		}
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.nio.listener.PacketChannelListener#socketException(gov.va.med.hds.hdr.nio.server.PacketChannel, java.lang.Exception)
	 */
	@Override
	public void socketException(PacketChannel pc, Exception e) {
		IMSException.getIMSException(e, "A socket exception occurred.","Server.socketException");
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.nio.listener.PacketChannelListener#socketDisconnected(gov.va.med.hds.hdr.nio.server.PacketChannel)
	 */
	@Override
	public void socketDisconnected(PacketChannel pc) {
		// No Impl.
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.nio.listener.PacketChannelListener#packetSent(gov.va.med.hds.hdr.nio.server.PacketChannel, java.nio.ByteBuffer)
	 */
	@Override
	public void packetSent(PacketChannel pc, ByteBuffer pckt) {
		try {
			// Reading is resumed once an outgoing packet has been written, which together with the
			// first resumeReading in socketConnected keeps the channel reading after each reply.
			pc.resumeReading();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Service shutdown events.
	 */
	public void shutdown() {
		// Called by ServerManager for each server it built.
		this.st.requestClose();
	}
	
	
	/**
	 * Reads every server setting from the key/value property list. Optional keys keep the field
	 * default when missing or empty, while timeout-milliseconds and the four class names are
	 * required. Numeric text goes through Integer.parseInt, so "5001" gives port 5001, while
	 * "50x1" fails with ServerInitializationException.
	 */
	private void loadProperties(PropertyElement[] serverProps) throws ServerInitializationException {

		String p = getProperty(serverProps, "listening-port");
		if (p != null && p.length() > 0) {
			try {
				this.port = Integer.parseInt(p);
			}
			catch (NumberFormatException e) {
				throw new ServerInitializationException(
						"The port value of the server configuration must be a positive integer.", e);
			}
		}
		
		// Starts from the library's default pool settings; each poolConfig key below overrides a
		// single field only when it is present and non-empty.
		this.poolConfig = new GenericObjectPool.Config();
		String maxIdle = getProperty(serverProps, "poolConfig-maxIdle");
		if (maxIdle != null && maxIdle.length() > 0) {
			try {
				this.poolConfig.maxIdle = Integer.parseInt(maxIdle);
			}
			catch (NumberFormatException nfe) {
				throw new ServerInitializationException(
					"The maxIdle property of the pool must be a positive integer.", nfe);
			}
		}
		String minIdle = getProperty(serverProps, "poolConfig-minIdle");
		if (minIdle != null && minIdle.length() > 0) {
			try {
				this.poolConfig.minIdle = Integer.parseInt(minIdle);
			}
			catch (NumberFormatException nfe) {
				throw new ServerInitializationException(
					"The minIdle property of the pool must be a positive integer.", nfe);
			}
		}
		String maxActive = getProperty(serverProps, "poolConfig-maxActive");
		if (maxActive != null && maxActive.length() > 0) {
			try {
				this.poolConfig.maxActive = Integer.parseInt(maxActive);
			}
			catch (NumberFormatException nfe) {
				throw new ServerInitializationException(
					"The maxActive property of the pool must be a positive integer.", nfe);
			}
		}
		String maxWait = getProperty(serverProps, "poolConfig-maxWait");
		if (maxWait != null && maxWait.length() > 0) {
			try {
				// maxWait and the three millisecond settings below are parsed as int, so text past
				// 2147483647 fails with ServerInitializationException even though the pool fields
				// are long.
				this.poolConfig.maxWait = Integer.parseInt(maxWait);
			}
			catch (NumberFormatException nfe) {
				throw new ServerInitializationException(
					"The maxWait property of the pool must be a positive integer.", nfe);
			}
		}
		String whenExhaustedAction = getProperty(serverProps, 
				"poolConfig-whenExhaustedAction");
		if (whenExhaustedAction != null && whenExhaustedAction.length() > 0) {
			try {
				// Byte.parseByte accepts -128 to 127, so "300" fails here; the message's 0 to 2
				// matches the library's fail, block and grow actions.
				this.poolConfig.whenExhaustedAction = Byte.parseByte(whenExhaustedAction);
			}
			catch (NumberFormatException nfe) {
				throw new ServerInitializationException(
					"The whenExhaustedAction property of the pool must be a non-negative integer between 0 and 2.", nfe);
			}
		}
		String testOnBorrow = getProperty(serverProps, "poolConfig-testOnBorrow");
		if (testOnBorrow != null && testOnBorrow.length() > 0) {
			// Boolean.parseBoolean never throws: "TRUE" gives true, while "yes" or any other text
			// gives false.
			this.poolConfig.testOnBorrow = Boolean.parseBoolean(testOnBorrow);
		}
		String testOnReturn = getProperty(serverProps, "poolConfig-testOnReturn");
		if (testOnReturn != null && testOnReturn.length() > 0) {
			this.poolConfig.testOnReturn = Boolean.parseBoolean(testOnReturn);
		}
		String testWhileIdle = getProperty(serverProps, "poolConfig-testWhileIdle");
		if (testWhileIdle != null && testWhileIdle.length() > 0) {
			this.poolConfig.testWhileIdle = Boolean.parseBoolean(testWhileIdle);
		}
		String timeBetweenEvictionRunsMillis = getProperty(serverProps, 
				"poolConfig-timeBetweenEvictionRunsMillis");
		if (timeBetweenEvictionRunsMillis != null && timeBetweenEvictionRunsMillis.length() > 0) {
			try {
				this.poolConfig.timeBetweenEvictionRunsMillis = Integer.parseInt(
						timeBetweenEvictionRunsMillis);
			}
			catch (NumberFormatException nfe) {
				throw new ServerInitializationException(
					"The timeBetweenEvictionRunsMillis property of the pool must be a positive integer.", nfe);
			}
		}
		String numTestsPerEvictionRun = getProperty(serverProps, 
				"poolConfig-numTestsPerEvictionRun");
		if (numTestsPerEvictionRun != null && numTestsPerEvictionRun.length() > 0) {
			try {
				this.poolConfig.numTestsPerEvictionRun = Integer.parseInt(numTestsPerEvictionRun);
			}
			catch (NumberFormatException nfe) {
				throw new ServerInitializationException(
					"The numTestsPerEvictionRun property of the pool must be a positive integer.", nfe);
			}
		}
		String minEvictableIdleTimeMillis = getProperty(serverProps, 
				"poolConfig-minEvictableIdleTimeMillis");
		if (minEvictableIdleTimeMillis != null && minEvictableIdleTimeMillis.length() > 0) {
			try {
				this.poolConfig.minEvictableIdleTimeMillis = Integer.parseInt(
						minEvictableIdleTimeMillis);
			}
			catch (NumberFormatException nfe) {
				throw new ServerInitializationException(
					"The minEvictableIdleTimeMillis property of the pool must be a positive integer.", nfe);
			}
		}
		String softMinEvictableIdleTimeMillis = getProperty(serverProps, 
				"poolConfig-softMinEvictableIdleTimeMillis");
		if (softMinEvictableIdleTimeMillis != null && softMinEvictableIdleTimeMillis.length() > 0) {
			try {
				this.poolConfig.softMinEvictableIdleTimeMillis = Integer.parseInt(
						softMinEvictableIdleTimeMillis);
			}
			catch (NumberFormatException nfe) {
				throw new ServerInitializationException(
					"The softMinEvictableIdleTimeMillis property of the pool must be a positive integer.", nfe);
			}
		}
		
		
		
		// Unlike the other numeric settings, a missing or empty timeout aborts initialization
		// instead of keeping the 3000 ms default.
		String tom = getProperty(serverProps, "timeout-milliseconds");
		if (tom != null && tom.length() > 0) {
			try {
				this.timeoutMilliseconds = Integer.parseInt(tom);
			}
			catch (NumberFormatException e) {
				throw new ServerInitializationException(
						"The timeout milliseconds configuration paramter must be a positive integer.", e);
			}
		}
		else {
			throw new ServerInitializationException(
					"Timeout milliseconds parameter not specified in application configuration.");
		}
		
		String lts = getProperty(serverProps, "linger-time-seconds");
		if (lts != null && lts.length() > 0) {
			try {
				this.lingerSeconds = Integer.parseInt(lts);
			}
			catch (NumberFormatException e) {
				throw new ServerInitializationException(
						"The linger time seconds configuration paramter must be a positive integer.", e);
			}
		}
		
		String sqd = getProperty(serverProps, "socket-queue-depth");
		if (sqd != null && sqd.length() > 0) {
			try {
				this.queueDepth = Integer.parseInt(sqd);
			}
			catch (NumberFormatException e) {
				throw new ServerInitializationException(
						"The socket queue depth configuration paramter must be a positive integer.", e);
			}
		}
		
		// The handler class is loaded but not instantiated here; the pool factory receives it, and
		// a failed lookup stops startup.
		String rhc = getProperty(serverProps, "request-handler-class");
		if (rhc != null && rhc.length() > 0) {
			try {
				this.requestHander = Class.forName(rhc);
			}
			catch (ClassNotFoundException e) {
				throw new ServerInitializationException(
					"An error occurred while loading handler class for RPC server.", e);
			}
		}
		else {
			throw new ServerInitializationException(
					"Request handler configuration parameter not specified in application configuration.");
		}
		
		String rbc = getProperty(serverProps, "request-broker-class");
		if (rbc != null && rbc.length() > 0) {
			try {
				this.requestBroker = Class.forName(rbc);
			}
			catch (ClassNotFoundException e) {
				throw new ServerInitializationException(
					"An error occurred while loading broker class for server.", e);
			}
		}
		else {
			throw new ServerInitializationException(
					"Request broker configuration parameter not specified in application configuration.");
		}
		
		String pd = getProperty(serverProps, "protocol-decoder");
		if (pd != null && pd.length() > 0) {
			try {
				// Catches any Exception from Class.forName; the class is only instantiated later,
				// once per connection, in socketConnected.
				this.decoder = Class.forName(pd);
			}
			catch (Exception e) {
				throw new ServerInitializationException(
					"An error occurred while creating the protocol decoder.", e);
			}
		}
		else {
			throw new ServerInitializationException(
					"Protocol decoder configuration parameter not specified in application configuration.");
		}
		
		String pe = getProperty(serverProps, "protocol-encoder");
		if (pe != null && pe.length() > 0) {
			try {
				this.encoder = Class.forName(pe);
			}
			catch (Exception e) {
				throw new ServerInitializationException(
					"An error occurred while creating the protocol encoder.", e);
			}
		}
		else {
			throw new ServerInitializationException(
					"Protocol encoder configuration parameter not specified in application configuration.");
		}
	}

	/**
	 * Linear scan comparing keys case-insensitively, so "Listening-Port" matches "listening-port";
	 * when a key repeats the first match wins, and null means not found.
	 */
	private String getProperty(PropertyElement[] props, String key) {
		for (int i = 0; i < props.length; ++i) {
			if (props[i].getAttribute("key").equalsIgnoreCase(key)) {
				return props[i].getAttribute("value");
			}
		}
		return null;
	}
}
