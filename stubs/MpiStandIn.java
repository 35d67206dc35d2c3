/*
 * Stand-in for the MPI (master patient index) server that MpiMllpClient sends its find-candidates
 * and link-patient requests to. It is not part of the program: a plain MLLP server on this
 * machine that prints each request and answers it with the commit acknowledgment the client
 * checks: MSH-9 ACK and MSA^CA^<the request's control id>, with '^' as the field separator.
 *
 *   java stubs/MpiStandIn.java [port]      (port 5027 by default, as configured for the client)
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MpiStandIn {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5027;
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("MPI stand-in listening on " + server.getLocalSocketAddress());
            while (true) {
                try (Socket s = server.accept()) {
                    String request = readFrame(s.getInputStream());
                    if (request == null) {
                        continue;
                    }
                    System.out.println("request:\n" + request.replace('\r', '\n'));
                    String reply = "MSH^~|\\&^MPI^200M^HDR^200HD^" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                            + "^^ACK^" + System.nanoTime() + "^P^2.4\rMSA^CA^" + controlId(request) + "\r";
                    OutputStream out = s.getOutputStream();
                    out.write(0x0b);
                    out.write(reply.getBytes("ISO-8859-1"));
                    out.write(new byte[] { 0x1c, 0x0d });
                    out.flush();
                    System.out.println("answered CA");
                } catch (Exception e) {
                    System.out.println("connection failed: " + e);
                }
            }
        }
    }

    /** The bytes between the start (0x0B) and end (0x1C) of one frame; null at end of stream. */
    private static String readFrame(InputStream in) throws Exception {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        boolean started = false;
        int b;
        while ((b = in.read()) != -1) {
            if (b == 0x0b) {
                started = true;
            } else if (b == 0x1c) {
                return frame.toString("ISO-8859-1");
            } else if (started) {
                frame.write(b);
            }
        }
        return null;
    }

    /** MSH-10 of the request, read with the request's own field separator. */
    private static String controlId(String request) {
        int msh = request.indexOf("MSH");
        String header = request.substring(msh).split("\r")[0];
        String separator = header.substring(3, 4);
        String[] fields = header.split(java.util.regex.Pattern.quote(separator), -1);
        return fields.length > 9 ? fields[9] : "";
    }
}
