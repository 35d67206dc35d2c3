package gov.va.med.hds.hdr.nio;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * ProtocolDecoder interface. Implementing classes should contain the 
 * decoding logic necessary to convert bytes received from network into 
 * packet(s).
 */
public interface ProtocolDecoder {

	/**
	 * Method decodes a ByteBuffer into packet structure required by an 
	 * application.
	 * 
	 * @param data A ByteBuffer to be decoded.
	 * @return A complete message structure, if available. If no message, null 
	 * <code>ByteBuffer</code> is returned.
	 * @throws IOException
	 */
	public ByteBuffer decode(ByteBuffer data) throws IOException;
}
