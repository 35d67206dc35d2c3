/*
 * Frames one message as start byte, payload, then CR, end byte, CR, turning each line feed into a
 * carriage return unless it follows a CR or LF.
 */
package gov.va.med.hds.hdr.nio.protocol;

import gov.va.med.hds.hdr.nio.ProtocolEncoder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Implementation of <code>ProtocolEncoder</code> interface for the MLLP 
 * protocol.
 */
public class MllpProtocolEncoder implements ProtocolEncoder {
	
	private static final byte SOB = 0x0B;
	
	private static final byte EOB = 0x1C;
	
	private static final byte LF = 0x0A;
	
	private static final byte CR = 0x0D;

	/**
	 * Default constructor.
	 */
	public MllpProtocolEncoder() {
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.nio.ProtocolEncoder#encode(java.nio.ByteBuffer)
	 */
	public ByteBuffer encode(ByteBuffer bBuffer) throws IOException {
		// Four extra bytes fit exactly: the start byte and the three trailer bytes, since
		// line-feed handling never adds bytes.
		ByteBuffer encoded = ByteBuffer.allocate(bBuffer.limit() + 4);
		encoded.rewind();
		
		encoded.put(SOB);
		
		byte b = 0;
		byte last = 0;
		while(bBuffer.hasRemaining()) {
			b = bBuffer.get();
			if(b == LF) {
				// Example: "A\r\nB\n" yields SOB A CR B CR, followed by the trailer.
				if(last != CR && last != LF) {
					encoded.put(CR);
				}
				last = b;
				continue;
			}
			
			encoded.put(b);

			last = b;
		}
		
		encoded.put(CR);
		encoded.put(EOB);
		encoded.put(CR);
		encoded.flip();
		
		return encoded;
	}
}
