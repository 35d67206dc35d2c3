package gov.va.med.hds.hdr.nio.listener;

import gov.va.med.hds.hdr.nio.server.PacketChannel;

import java.nio.ByteBuffer;

/**
 * This interface is to be implemented by classes interested in receiving notification 
 * of socket conditions and data.
 */
public interface PacketChannelListener {

	/**
	 * New data detected.
	 * 
	 * @param pc The <code>PacketChannel</code> object instance.
	 * @param bb A <code>ByteBuffer</code> holding complete packet.
	 */
	public void packetArrived(PacketChannel pc, ByteBuffer bb);
	
	/**
	 * Data sent to peer.
	 * 
	 * @param pc The <code>PacketChannel</code> object instance.
	 * @param bb The <code>ByteBuffer</code> for the packet that was sent.
	 */
	public void packetSent(PacketChannel pc, ByteBuffer bb);
	
	/**
	 * An error has occured on a packet channel.
	 * 
	 * @param pc The <code>PacketChannel</code> object instance.
	 * @param ex The <code>Exception</code> that occured on socket.
	 */
	public void socketException(PacketChannel pc, Exception ex);
	
	/**
	 * Socket disconnected.
	 * 
	 * @param pc The <code>PacketChannel</code> object instance.
	 */
	public void socketDisconnected(PacketChannel pc);
}
