package gov.va.med.hds.hdr.common.net;

import gov.va.med.hds.hdr.nio.protocol.MllpProtocolEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;

/**
 * Client for making network requests conforming to MLLP standard. You would use
 * this class to send an HL7 message to some server.
 */
public class MllpNetworkClient {

    /**
     * Carriage return is the segment terminator; inbound line feeds are rewritten to it in
     * decodeMllpInput.
     */
    private static final byte SEGMENT_DELIMETER = (byte) '\r';
    private static final byte SOB               = (byte) 11;    // Start of block
    private static final byte EOB               = (byte) 28;    // End of block
    private static final long DEFAULT_TIMEOUT   = 30000;        // 30s

    /**
     * The class holds no instance fields, so one shared instance serves every caller.
     */
    private static MllpNetworkClient instance = new MllpNetworkClient();

    private MllpNetworkClient() {
        // empty
    }

    public static MllpNetworkClient getInstance() {
        return instance;
    }

    /**
     * @param rawMessage raw message to transport to server
     * @param host host to send to
     * @param port port on host.
     * @param timeout milliseconds to wait for a socket connection.  
     */
    public String doRequest(String rawMessage, String host, int port, long timeout) throws Exception {
        String mllpMessage = mllpEncode(rawMessage);
        Socket s = null;
        // The connect runs on its own thread so that join(timeout) caps how long the caller waits
        // for it.
        SocketOpener so = new SocketOpener(host, port);
        Thread t = new Thread(so);
        t.start();
        try {
            t.join(timeout);
        } catch (InterruptedException e) {
            throw new SocketException("Failed to create socket within with timeout (" + timeout + " ms) time.");
        }
        // If the opener thread is still connecting when join returns, the socket is still null and
        // the "could not be made" exception is thrown.
        s = so.getSocket();
        if (s != null) {
            try {
                s.setSoTimeout((int)timeout);  // The timeout for reading
                PrintStream ps = new PrintStream(s.getOutputStream(), true);
                // Bytes come from the platform default charset, and the stream flushes on write.
                ps.write(mllpMessage.getBytes());
                return decodeMllpInput(s.getInputStream());
            } finally {
                s.close();
            }
        } else {
            throw new Exception("A connection to the host could not be made.");
        }
    }

    /**
     * @param rawMessage raw message to transport to server
     * @param host host to send to
     * @param port port on host.
     */
    public String doRequest(String rawMessage, String host, int port) throws Exception {
        return doRequest(rawMessage, host, port, DEFAULT_TIMEOUT);
    }

    /**
     * Static method for converting a raw file (non MLLP encoded) into
     * MLLP encoded file.
     */
    public static String mllpEncode(String rawMessage) throws IOException {
        MllpProtocolEncoder encoder = new MllpProtocolEncoder();
        return new String(encoder.encode(ByteBuffer.wrap(rawMessage.getBytes())).array());
    }

    /**
     * Keeps only bytes after SOB and stops at the first EOB; bytes after EOB are left unread. CR
     * or LF bytes that arrive before anything is kept are skipped, and LF is stored as CR. End of
     * stream before EOB returns whatever was kept, or "" if nothing was.
     */
    private String decodeMllpInput(InputStream in) throws IOException {
        StringBuffer sbInput = new StringBuffer();
        boolean foundSob = false;
        String line = null;
        int next = -1;
        while ((next = in.read()) != -1) {
            // We only save stuff between [SOB ... EOB]
            if (sbInput.length() == 0 && (next == (int)'\n' || next == (int)SEGMENT_DELIMETER)) {
                // Skip empty segments until we get SOB
                continue;
            } else if (next == (int)SOB) {
                foundSob = true;
                continue;
            } else if (next == (int)EOB) {
                foundSob = false;
                break;
            } else if (next == (int)'\n') {
                next = SEGMENT_DELIMETER;
            }

            if (foundSob) {
                // Each byte becomes one char with the same value, so bytes above 127 are not
                // decoded as UTF-8.
                sbInput.append((char) next);
            }
        }
        return sbInput.toString();
    }

    /**
     * A failure on the opener thread is stored and rethrown from getSocket, so the caller sees the
     * real connect error.
     */
    private class SocketOpener implements Runnable {
        private Socket s = null;
        private String host = null;
        private int port = 0;
        private Exception exception = null;
        private boolean abandoned = false;

        public SocketOpener(String host, int port) {
            this.host = host;
            this.port = port;
        }

        public void run() {
            Socket opened;
            try {
                opened = new Socket(host, port);
            } catch (Exception e) {
                synchronized (this) {
                    exception = e;
                }
                return;
            }
            if (!keep(opened)) {
                try {
                    opened.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }

        private synchronized boolean keep(Socket opened) {
            if (abandoned) {
                return false;
            }
            s = opened;
            return true;
        }

        /**
         * Gets the generated socket.
         */
        public synchronized Socket getSocket() throws Exception {
            if (exception != null) {
                throw exception;
            }
            if (s == null) {
                abandoned = true;
            }
            return s;
        }
    }

    
}
