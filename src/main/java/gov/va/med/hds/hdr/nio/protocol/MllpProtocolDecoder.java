/*
 * Reassembles framed messages byte by byte, keeping partial text in a field between calls so one
 * message can span several reads; null means no end byte has arrived yet.
 */
package gov.va.med.hds.hdr.nio.protocol;

import gov.va.med.hds.hdr.nio.ProtocolDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Implementation of <code>ProtocolDecoder</code> interface for the MLLP 
 * protocol.
 */
public class MllpProtocolDecoder implements ProtocolDecoder {
	
	private static final byte SOB = 0x0B;
	
	private static final byte EOB = 0x1C;

	StringBuffer buffer = new StringBuffer();

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.nio.ProtocolDecoder#decode(java.nio.ByteBuffer)
	 */
	public ByteBuffer decode(ByteBuffer bBuffer) throws IOException {
		while(bBuffer.hasRemaining()) {
			byte b = bBuffer.get();
			if(b == SOB) {
				buffer.setLength(0);
				continue;
			} else {
				if(b == EOB) {
					// Each char holds b & 0xFF, so ISO-8859-1 restores the exact bytes; returning
					// here leaves any later bytes unread until the next call.
					ByteBuffer packetBuffer = ByteBuffer.wrap(buffer.toString().getBytes("ISO-8859-1"));
					buffer.setLength(0);
					return packetBuffer;
				} else {
					buffer.append((char)(b & 0xFF));
				}
			}
		}
		
		return null;
	}
}
