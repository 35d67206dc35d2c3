package gov.va.med.hds.hdr.nio.server;

import gov.va.med.hds.hdr.nio.CallbackErrorHandler;
import gov.va.med.hds.hdr.nio.ProtocolDecoder;
import gov.va.med.hds.hdr.nio.ProtocolEncoder;
import gov.va.med.hds.hdr.nio.ReadWriteSelectorHandler;
import gov.va.med.hds.hdr.nio.SelectorThread;
import gov.va.med.hds.hdr.nio.listener.PacketChannelListener;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * Reads packets from and writes packets to one connected socket. The bytes read 
 * are cut into packets by a <code>ProtocolDecoder</code>; each packet is passed to 
 * the <code>PacketChannelListener</code> with reading paused until 
 * {@link #resumeReading} is called. Replies are written through a 
 * <code>ProtocolEncoder</code>.
 */
public final class PacketChannel implements ReadWriteSelectorHandler {

	private static final int BUFFER_SIZE = 8192;

	private final SocketChannel sc;

	private final SelectorThread ioThread;

	private final ProtocolDecoder decoder;

	private final ProtocolEncoder encoder;

	private final PacketChannelListener listener;

	/**
	 * Bytes read and not yet decoded; kept ready for reading into.
	 */
	private final ByteBuffer inBuffer = ByteBuffer.allocate(BUFFER_SIZE);

	/**
	 * The encoded packet being written, and the packet it was made from.
	 */
	private ByteBuffer outBuffer = null;

	private ByteBuffer outPacket = null;

	/**
	 * Registers the socket with the selector thread; must be called on that thread. 
	 * Nothing is read until {@link #resumeReading} is called.
	 * 
	 * @param sc The connected socket.
	 * @param ioThread The selector thread.
	 * @param decoder Cuts the bytes read into packets.
	 * @param encoder Encodes the packets sent.
	 * @param listener Receives packets and socket events.
	 * @throws IOException If the socket cannot be registered.
	 */
	public PacketChannel(SocketChannel sc, SelectorThread ioThread, ProtocolDecoder decoder, 
			ProtocolEncoder encoder, PacketChannelListener listener) throws IOException {
		this.sc = sc;
		this.ioThread = ioThread;
		this.decoder = decoder;
		this.encoder = encoder;
		this.listener = listener;
		ioThread.registerChannelNow(sc, 0, this);
	}

	/**
	 * Starts reading again; must be called on the selector thread. A packet already 
	 * buffered is passed on at once.
	 * 
	 * @throws IOException If the socket is no longer registered or decoding fails.
	 */
	public void resumeReading() throws IOException {
		processInBuffer();
	}

	/**
	 * Encodes and sends a packet on the selector thread. The listener is told 
	 * through packetSent when the packet is written.
	 * 
	 * @param packet The packet to send.
	 * @param errorHandler Receives a failure to encode or write the packet.
	 */
	public void sendPacketLater(final ByteBuffer packet, final CallbackErrorHandler errorHandler) {
		ioThread.invokeLater(new Runnable() {
			public void run() {
				try {
					outPacket = packet;
					outBuffer = encoder.encode(packet);
					writeOut();
				} catch(IOException e) {
					close();
					errorHandler.handleError(e);
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.nio.ReadWriteSelectorHandler#handleRead()
	 */
	public void handleRead() {
		try {
			int readBytes = sc.read(inBuffer);
			if(readBytes == -1) {
				close();
				listener.socketDisconnected(this);
				return;
			}
			processInBuffer();
		} catch(IOException e) {
			close();
			listener.socketException(this, e);
		}
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.nio.ReadWriteSelectorHandler#handleWrite()
	 */
	public void handleWrite() {
		try {
			writeOut();
		} catch(IOException e) {
			close();
			listener.socketException(this, e);
		}
	}

	/*
	 * Decodes the buffered bytes. A packet goes to the listener with reading left 
	 * paused, and the bytes after it stay buffered for the next packet; without a 
	 * packet, reading is enabled again.
	 */
	private void processInBuffer() throws IOException {
		inBuffer.flip();
		ByteBuffer packet;
		try {
			packet = decoder.decode(inBuffer);
		} finally {
			inBuffer.compact();
		}
		
		if(packet == null) {
			ioThread.addChannelInterestNow(sc, SelectionKey.OP_READ);
		} else {
			listener.packetArrived(this, packet);
		}
	}

	private void writeOut() throws IOException {
		sc.write(outBuffer);
		if(outBuffer.hasRemaining()) {
			ioThread.addChannelInterestNow(sc, SelectionKey.OP_WRITE);
		} else {
			ByteBuffer sent = outPacket;
			outBuffer = null;
			outPacket = null;
			listener.packetSent(this, sent);
		}
	}

	private void close() {
		try {
			sc.close();
		} catch(IOException e) {
			// Ignore, the socket is being dropped.
		}
	}
}
