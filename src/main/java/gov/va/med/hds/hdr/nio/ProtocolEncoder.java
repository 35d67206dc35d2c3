package gov.va.med.hds.hdr.nio;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * ProtocolEncoder interface. Implementing classes should contain 
 * the encoding logic necessary to convert a message for delivery to network.
 */
public interface ProtocolEncoder {

	/**
	 * Method encodes a message into a <code>ByteBuffer</code> for delivery to 
	 * a network peer.
	 * 
	 * @param data The message to encode.
	 * @return The encoded message as a <code>ByteBuffer</code>. If no value, 
	 * null may be returned.
	 * @throws IOException
	 */
	public ByteBuffer encode(ByteBuffer data) throws IOException;
}
