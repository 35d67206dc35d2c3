package gov.va.med.hds.hdr.common.rpc.server;

import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;

/**
 * Base class for handling incoming requests to the RPCServer.  Each request handler
 * is responsible for processing communication with the client until the connection
 * is closed or an exception occurs.
 */
public abstract class RequestHandler extends Thread {

    /**
     * Connection to client that has sent a request.
     */
    protected Socket socket = null;

    /**
     * Broker to which request shall be sent for processing and response generation.
     */
    protected Class brokerClass = null;

    protected Thread thisThread;

    public RequestHandler(Class brokerClass) {
        this.brokerClass = brokerClass;
    }

    /**
     * Entry point for request handler thread processing.
     */
    public synchronized void run() {

        // Run until the thread is interrupted while waiting
        while (true) {
            // run() holds the monitor throughout. wait() releases it so setSocket can hand over a
            // socket and notify. An interrupt ends the loop the next time the handler waits.
            if (socket == null) {
                // Processing canceled or no socket assigned - wait
                // until one is sent by the object pool.
                try {
                    wait();
                } catch (InterruptedException except) {
                    break;
                }
            } else {
                try {
                    thisThread = Thread.currentThread();
                    handleRequest();
                } catch (Exception e) {
                    IMSException.getIMSException("An exception was thrown while handling request.", e);
                } finally {
                    // Processing ended for some reason, return self to object pool so
                    // object is reconditioned and ready to process a new connection.
                    try {
                        // Returning the handler sets socket to null, which sends this loop back to
                        // wait(). setSocket is called from this thread, which already holds the
                        // monitor.
                        RPCServer.getHandlers().returnObject(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Wrapper for request handling so that internal IO is consistent across
     * RequestHandler sub-classes.
     */
    private void handleRequest() throws Exception {
        if (socket != null) {
            InputStream is = null;
            PrintStream ps = null;
            try {
                is = socket.getInputStream();

                ps = new PrintStream(socket.getOutputStream());
                // Reads block for at most the configured timeout before a SocketTimeoutException
                // ends the request.
                socket.setSoTimeout(RPCServer.getTimeoutMilliseconds());
                // close() waits up to the linger time for unsent data to go out, 10 seconds by
                // default.
                socket.setSoLinger(true, RPCServer.getLingerTimeSeconds());

                // Call the sub-class to execute processing as defined.
                handleRequest(is, ps);
            } finally {
                // Streams and the socket are closed here for every subclass, so subclasses must
                // not expect them to stay open after handleRequest(in, out) returns.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        // no action
                    }
                }
                if (ps != null) {
                    ps.flush();
                    ps.close();
                }

                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        // no action
                    }
                }
            }
        }
    }

    /**
     * Sub-classes must implement this to handle data in a specific form.
     * @param in input stream
     * @param out output stream
     * @throws Exception if processing of the request fails
     */
    protected abstract void handleRequest(InputStream in, PrintStream out) throws Exception;

    /**
     * The accept thread calls this with a socket and the pool calls it with null; notify wakes the
     * waiting run loop.
     */
    public synchronized void setSocket(Socket socket) {
        this.socket = socket;
        notify();
    }
}
