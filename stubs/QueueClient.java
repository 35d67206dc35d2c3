/*
 * Stand-in for the outside systems that put HL7 messages on the Transformer's JMS queues and read
 * the acknowledgments it queues. It is not part of the program: a plain JMS client of the embedded
 * ActiveMQ broker, which the running Transformer also serves on tcp://localhost:61616.
 *
 *   java -cp 'target/lib/*' stubs/QueueClient.java send QUEUE FILE      one message, the file's text
 *                                                                         (line ends become CR)
 *   java -cp 'target/lib/*' stubs/QueueClient.java receive QUEUE         print the messages waiting
 */
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;

public class QueueClient {

    public static void main(String[] args) throws Exception {
        String url = System.getProperty("broker", "tcp://localhost:61616");
        Connection connection = new ActiveMQConnectionFactory(url).createConnection();
        try {
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            if ("send".equals(args[0])) {
                String text = new String(Files.readAllBytes(Paths.get(args[2])), "ISO-8859-1")
                        .replace("\r\n", "\r").replace('\n', '\r');
                session.createProducer(session.createQueue(args[1])).send(session.createTextMessage(text));
                System.out.println("sent to " + args[1]);
            } else {
                MessageConsumer consumer = session.createConsumer(session.createQueue(args[1]));
                Message m;
                while ((m = consumer.receive(2000)) != null) {
                    System.out.println(((TextMessage) m).getText().replace('\r', '\n'));
                }
            }
        } finally {
            connection.close();
        }
    }
}
