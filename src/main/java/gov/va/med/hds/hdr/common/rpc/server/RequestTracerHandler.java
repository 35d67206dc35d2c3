package gov.va.med.hds.hdr.common.rpc.server;

import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Provides tracing capability for request processing.  Forwards incoming requests to another
 * service (specified) and forwards the response back to the client.
 */
public class RequestTracerHandler extends RequestHandler {

    // MLLP end-of-message sequence: dec28 followed by dec 13
    private static final String EOB = new String(new byte[] { 28, 13 });

    private String forwardHost = "IP         ";
    private int forwardPort = 5001;
    private PrintStream tracer = System.out;

    public RequestTracerHandler(Class brokerClass) {
        super(brokerClass);
    }

    protected void handleRequest(InputStream in, PrintStream out) throws Exception {

        Socket forwardSocket = null;
        try {
            // Make connection to request forward to
            forwardSocket = new Socket(forwardHost, forwardPort);
            PrintStream psf = new PrintStream(forwardSocket.getOutputStream(), true);
            InputStream isf = forwardSocket.getInputStream();
            // Reads from the forward host give up after 60 seconds. The timeout is caught below
            // and ends the exchange quietly.
            forwardSocket.setSoTimeout(60000);

            tracer.println("\nRequest:");

            // Copy incoming data to the forwarding host
            byte[] buff = new byte[2048];
            int read = -1;
            // A message counts as ended only when a single read ends with bytes 28 and 13. If that
            // pair is split across two reads, copying goes on until the stream ends or times out.
            while ((read = in.read(buff)) != -1) {
                tracer.println(new String(buff, 0, read));

                psf.write(buff, 0, read);
                if (new String(buff, 0, read).endsWith(EOB)) {
                    break;
                }
                zeroBuffer(buff);
            }

            zeroBuffer(buff);
            tracer.println("\nResponse:");
            // Write response from forwarding server back to the client
            while ((read = isf.read(buff)) != -1) {
                tracer.println(new String(buff, 0, read));
                out.write(buff, 0, read);
                if (new String(buff, 0, read).endsWith(EOB)) {
                    break;
                }
                zeroBuffer(buff);
            }
        } catch (SocketTimeoutException except) {
            // Orderly closing
        } finally {
            // Only the forward socket is closed here; RequestHandler closes the client socket.
            if (forwardSocket != null) {
                forwardSocket.close();
            }
        }
    }

    /**
     * Clear the given buffer, zeroing all elements
     * @param buffer buffer to clear
     */
    private void zeroBuffer(byte[] buffer) {
        for (int i=0; i < buffer.length; i++) {
            buffer[i] = 0;
        }
    }
}
