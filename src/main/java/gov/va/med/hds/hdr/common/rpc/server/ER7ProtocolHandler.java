package gov.va.med.hds.hdr.common.rpc.server;

import gov.va.med.hds.hdr.common.net.MllpNetworkClient;
import gov.va.med.hds.hdr.common.rpc.broker.RequestBroker;

import java.io.InputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;

/**
 * Reads one MLLP-framed ER7 message, passes it to a new broker instance and writes back the
 * MLLP-encoded reply.
 */
public class ER7ProtocolHandler extends RequestHandler {

    // Characters used in MLLP protocol
    private static final char SEGMENT_DELIMETER = 0x0d;
    private static final byte SOB = 0x0b;
    private static final byte EOB = 0x1c;

    public ER7ProtocolHandler(Class brokerClass) {
        super(brokerClass);
    }

    /**
     * Implemented here to handle inputs/outputs in MLLP framed ER7 form.
     */
    protected void handleRequest(InputStream in, PrintStream out) throws Exception {
        StringBuffer request = new StringBuffer();

        // Buffer input stream to string buffer
        boolean foundSob = false;
        String line = null;
        int next = -1;
        while ((next = in.read()) != -1) {
            // Remove any hanging segment initiators or delimeters.
            if (request.length() == 0 && (next == 0x0a || next == SEGMENT_DELIMETER)) {
                continue;
            }

            // Found start of block character
            if (next == SOB) {
                foundSob = true;
                continue;
            } else if (next == EOB) { // Found end of block
                // Reading stops at the first end-of-block byte, and any later bytes are left
                // unread. If the stream ends without that byte, whatever was buffered is still
                // processed.
                foundSob = false;
                break;
            }

            // Convert line feeds to the segment delimiter.
            if (next == 0x0a) {
                // LF is turned into CR, so a segment ending in "\n" and one ending in "\r" produce
                // the same request.
                next = SEGMENT_DELIMETER;
            }

            // Buffer input if within SOB/EOB block.
           if (foundSob) {
                // Bytes outside a start/end block are dropped.
                request.append((char) next);
            }
        }

        // If a request was sent, pass the string to the request broker to process
        // and copy the generated response back to the response stream.
        if (request != null && request.length() > 0) {
            RequestBroker broker = (RequestBroker) brokerClass.newInstance();
            // The request keeps the bytes read; new String() uses the platform default charset.
            String response = new String(broker.invoke(ByteBuffer.wrap(request.toString().getBytes("ISO-8859-1"))).array());

            // Response expected in MLLP encoded form.
            out.write(MllpNetworkClient.mllpEncode(response).getBytes());
        }
    }
}
