package gov.va.med.hds.hdr.common.rpc.server;

import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.pool.ObjectPool;

/**
 * Listener thread that loads its configuration, builds the handler pool and then accepts
 * connections, handing each one to a pooled handler.
 */
public class RPCServer extends Thread {

    // Attribute holding the value of each configuration property.
    private static final String ATTR_VALUE = "value";

    // XPath queries for obtaining config parameters.
    private static final String XP_RPC_LISTENING_PORT =
            "rpcserver/property[@key='listening-port']";
    private static final String XP_RPC_MAX_HANDLERS = "rpcserver/property[@key='max-handlers']";
    private static final String XP_RPC_TIMEOUT_MILLIS = "rpcserver/property[@key='timeout-milliseconds']";
    private static final String XP_RPC_LINGER_TIME_SECS = "rpcserver/property[@key='linger-time-seconds']";
    private static final String XP_REQUEST_HANDLER_CLASS = "rpcserver/property[@key='request-handler-class']";
    private static final String XP_REQUEST_BROKER_CLASS = "rpcserver/property[@key='request-broker-class']";

    // Configuration property holding variables.
    private static int port = 5001;
    /**
     * These are static so handlers can read the timeouts through static getters. loadProperties
     * replaces the defaults before the pool is built.
     */
    private static ObjectPool handlers = null;
    private static int maxHandlers = 5;
    private static int timeoutMilliseconds = 30000;
    private static int lingerTimeSeconds = 10;
    private static Class requestHandler = null;
    private static Class requestBroker = null;

    // Property manager with properties for server.
    private PropertyMgr propertyMgr = null;

    // Listening socket; interrupt() closes it, since an interrupt alone does not end a blocked accept.
    private volatile ServerSocket serverSocket = null;

    /**
     * Constructor
     */
    public RPCServer(PropertyMgr propertyMgr) {
        this.propertyMgr = propertyMgr;
    }

    /**
     * Populates the server configuration parameter variables from application
     * configuration file.
     * @throws RPCServerInitializationException if config parameters are missing/malformed
     */
    private void loadProperties() throws RPCServerInitializationException {

        // Load listening port.
        String p = propertyMgr.getProperty(XP_RPC_LISTENING_PORT).getAttribute(ATTR_VALUE);
        // Port, max handlers, timeout, handler class and broker class are all required, and a
        // missing or empty value stops start-up. Numbers are only checked for parsing, so zero or
        // negative values get through.
        if (p != null && p.length() > 0) {
            try {
                port = Integer.parseInt(p);
            } catch (NumberFormatException e) {
                throw new RPCServerInitializationException(
                        "The port value of the RPC server configuration must be a positive integer.", e);
            }
        } else {
            throw new RPCServerInitializationException("Port configuration parameter not specified in application configuration.");
        }

        // Load maximum number of concurrent request handlers
        String mh = propertyMgr.getProperty(XP_RPC_MAX_HANDLERS).getAttribute(ATTR_VALUE);
        if (mh != null && mh.length() > 0) {
            try {
                maxHandlers = Integer.parseInt(mh);
            } catch (NumberFormatException e) {
                throw new RPCServerInitializationException(
                        "The maximum handlers configuraiton paramter must be a positive integer.", e);
            }
        } else {
            throw new RPCServerInitializationException(
                    "Maximum handlers parameter not specified in application configuration.");
        }

        // Load timeout for receiving data, in milliseconds.
        String tom = propertyMgr.getProperty(XP_RPC_TIMEOUT_MILLIS).getAttribute(ATTR_VALUE);
        if (tom != null && tom.length() > 0) {
            try {
                timeoutMilliseconds = Integer.parseInt(tom);
            } catch (NumberFormatException e) {
                throw new RPCServerInitializationException(
                        "The timeout milliseconds configuration paramter must be a positive integer.", e);
            }
        } else {
            throw new RPCServerInitializationException(
                    "Timeout milliseconds parameter not specified in application configuration.");
        }

        // Load time socket is kept open after close() call, in seconds.
        String lts = propertyMgr.getProperty(XP_RPC_LINGER_TIME_SECS).getAttribute(ATTR_VALUE);
        // Linger time is optional; when it is absent, the default of 10 seconds stays.
        if (lts != null && lts.length() > 0) {
            try {
                lingerTimeSeconds = Integer.parseInt(lts);
            } catch (NumberFormatException e) {
                throw new RPCServerInitializationException(
                        "The linger time seconds configuration paramter must be a positive integer.", e);
            }
        }

        // Load the class that will handle request.
        String rhc = propertyMgr.getProperty(XP_REQUEST_HANDLER_CLASS).getAttribute(ATTR_VALUE);
        if (rhc != null && rhc.length() > 0) {
            try {
                // forName only loads the class. Whether it is a RequestHandler is found out when
                // the pool first creates a handler.
                requestHandler = Class.forName(rhc);
            } catch (ClassNotFoundException e) {
                throw new RPCServerInitializationException(
                        "An error occurred while loading handler class for RPC server.", e);
            }
        } else {
            throw new RPCServerInitializationException(
                    "Request handler configuration parameter not specified in application configuration.");
        }

        // Load request broker class for instantiating per request
        String rbc = propertyMgr.getProperty(XP_REQUEST_BROKER_CLASS).getAttribute(ATTR_VALUE);
        if (rbc != null && rbc.length() > 0) {
            try {
                requestBroker = Class.forName(rbc);
            } catch (ClassNotFoundException e) {
                throw new RPCServerInitializationException(
                        "An error occurred while loading broker class for RPC server.", e);
            }
        } else {
            throw new RPCServerInitializationException(
                    "Request broker configuration parameter not specified in application configuration.");
        }
    }

    /**
     * Accepts requests and delegates to request handler pool for processing.
     */
    public void run() {

        // Any failure, such as bad configuration or a port already in use, is logged and ends the
        // thread; the accept loop has no other exit. A stop ends it the same way, through the
        // socket that interrupt() closes.
        try {
            // Load configuration properties
            loadProperties();

            // Instantiate pool of request handlers
            handlers = new RequestHandlerPool(new PoolableRequestHandlerObjectFactory(
                    requestHandler, requestBroker), maxHandlers);

            // listen for requests and process.
            serverSocket = new ServerSocket(port);
            Socket s = null;
            while (true) {
                s = serverSocket.accept();
                // With GenericObjectPool's default exhausted action, this blocks accepting until a
                // handler is returned, so at most maxHandlers connections are served at once.
                RequestHandler handler;
                try {
                    handler = (RequestHandler) handlers.borrowObject();
                } catch (Exception e) {
                    s.close();
                    throw e;
                }
                handler.setSocket(s); // Thread notified on socket set.
            }
        } catch (Exception e) {
            e.printStackTrace();
            IMSException.getIMSException("An error occurred during RPC server operation.", e);
        } finally {
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Also closes the listening socket, so the waiting accept ends and the port is released.
     */
    public void interrupt() {
        super.interrupt();
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @return the pool of request handlers for start up control.
     */
    public static ObjectPool getHandlers() {
        // Null until run() has built the pool.
        return handlers;
    }

    /**
     * @return the amount of milliseconds to block waiting for data before
     * giving up and closing the connection.
     */
    public static int getTimeoutMilliseconds() {
        return timeoutMilliseconds;
    }

    /**
     * @return the amount of seconds after close() call to hold socket open.
     */
    public static int getLingerTimeSeconds() {
        return lingerTimeSeconds;
    }
}
