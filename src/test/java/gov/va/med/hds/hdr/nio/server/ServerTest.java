package gov.va.med.hds.hdr.nio.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.ixlavia.common.properties.PropertyElement;
import gov.va.med.hds.hdr.common.net.MllpNetworkClient;
import gov.va.med.hds.hdr.common.rpc.broker.RequestBroker;
import gov.va.med.hds.hdr.nio.SelectorThread;
import gov.va.med.hds.hdr.nio.listener.ConnectorListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;

import org.dom4j.DocumentHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An MLLP server built from a server element answers framed requests through its
 * request broker, as ServerManager starts it.
 */
public class ServerTest {

    /** Test broker: the reply names the request it answers. */
    public static class EchoBroker implements RequestBroker {
        public ByteBuffer invoke(ByteBuffer aData) {
            return ByteBuffer.wrap(("ACK " + new String(aData.array())).getBytes());
        }
    }

    private int port;
    private Server server;

    @Before
    public void start() throws Exception {
        port = freePort();
        String xml = "<server name='query'>"
            + "<property key='listening-port' value='" + port + "'/>"
            + "<property key='timeout-milliseconds' value='30000'/>"
            + "<property key='request-handler-class' value='gov.va.med.hds.hdr.nio.server.RequestHandler'/>"
            + "<property key='request-broker-class' value='" + EchoBroker.class.getName() + "'/>"
            + "<property key='protocol-decoder' value='gov.va.med.hds.hdr.nio.protocol.MllpProtocolDecoder'/>"
            + "<property key='protocol-encoder' value='gov.va.med.hds.hdr.nio.protocol.MllpProtocolEncoder'/>"
            + "</server>";
        PropertyElement[] props = new PropertyElement(DocumentHelper.parseText(xml).getRootElement()).getChildProperties();
        server = new Server("query", props);
    }

    @After
    public void stop() {
        server.shutdown();
    }

    @Test
    public void framedRequestGetsBrokerReply() throws Exception {
        String reply = MllpNetworkClient.getInstance().doRequest("MSH|^~\\&|A\rQRD|1", "127.0.0.1", port, 10000);
        assertEquals("ACK MSH|^~\\&|A\rQRD|1\r\r", reply);
        assertTrue(ManagementFactory.getPlatformMBeanServer().isRegistered(
                new ObjectName("gov.va.med.hds.hdr.nio.server:type=requestHandlerPool")));
    }

    /**
     * Client frames end in CR after the end byte; that CR must not start the next request,
     * whether the next frame comes later or in the same read.
     */
    @Test
    public void requestsOnOneConnectionAreAnsweredInTurn() throws Exception {
        Socket s = connect();
        s.getOutputStream().write(MllpNetworkClient.mllpEncode("MSH|1").getBytes());
        assertEquals("ACK MSH|1\r\r", readFrame(s));
        s.getOutputStream().write((MllpNetworkClient.mllpEncode("MSH|2") + MllpNetworkClient.mllpEncode("MSH|3")).getBytes());
        assertEquals("ACK MSH|2\r\r", readFrame(s));
        assertEquals("ACK MSH|3\r\r", readFrame(s));
        s.close();
    }

    @Test
    public void secondClientIsServedWhileFirstIsMidFrame() throws Exception {
        Socket a = connect();
        a.getOutputStream().write("\u000bMSH|A".getBytes());
        Socket b = connect();
        b.getOutputStream().write(MllpNetworkClient.mllpEncode("MSH|B").getBytes());
        assertEquals("ACK MSH|B\r\r", readFrame(b));
        a.getOutputStream().write("\u001c\r".getBytes());
        assertEquals("ACK MSH|A\r", readFrame(a));
        a.close();
        b.close();
    }

    @Test
    public void shutdownClosesListeningPort() throws Exception {
        connect().close();
        server.shutdown();
        for (int i = 0; i < 50; i++) {
            try {
                connect().close();
            } catch (ConnectException e) {
                return;
            }
            Thread.sleep(100);
        }
        fail("port still open");
    }

    @Test
    public void connectorReportsEstablishedAndFailed() throws Exception {
        final BlockingQueue<Object> outcome = new ArrayBlockingQueue<Object>(2);
        ConnectorListener listener = new ConnectorListener() {
            public void connectionEstablished(Connector c, SocketChannel sc) {
                outcome.add(sc);
            }
            public void connectionFailed(Connector c, Exception ex) {
                outcome.add(ex);
            }
        };
        SelectorThread st = new SelectorThread("connector");
        try {
            new Connector(st, new InetSocketAddress("127.0.0.1", port), listener).connect();
            assertTrue(outcome.poll(10, TimeUnit.SECONDS) instanceof SocketChannel);
            new Connector(st, new InetSocketAddress("127.0.0.1", freePort()), listener).connect();
            assertTrue(outcome.poll(10, TimeUnit.SECONDS) instanceof Exception);
        } finally {
            st.requestClose();
        }
    }

    private static int freePort() throws Exception {
        ServerSocket free = new ServerSocket(0);
        int p = free.getLocalPort();
        free.close();
        return p;
    }

    private Socket connect() throws Exception {
        Socket s = new Socket("127.0.0.1", port);
        s.setSoTimeout(10000);
        return s;
    }

    /** Reads one frame and its trailing CR; returns what lies between start and end bytes. */
    private static String readFrame(Socket s) throws Exception {
        InputStream in = s.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(0x0b, in.read());
        int b;
        while ((b = in.read()) != 0x1c) {
            assertTrue(b != -1);
            out.write(b);
        }
        assertEquals('\r', in.read());
        return out.toString();
    }
}
