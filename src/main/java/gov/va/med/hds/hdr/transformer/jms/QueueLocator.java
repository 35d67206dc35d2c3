/*
 * Supplies the JMS objects a listener needs: a connection, the queue for a session, and a sender
 * or receiver on that queue. Implementations built by QueueLocatorFactory must offer a public
 * constructor taking a single Properties argument.
 */
package gov.va.med.hds.hdr.transformer.jms;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.NamingException;

public interface QueueLocator {
	public QueueConnection getConnection() throws JMSException, NamingException;
	public Queue getQueue(Session session) throws JMSException, NamingException;
	public QueueSender getSender(QueueSession session, Queue queue) throws JMSException;
	public QueueReceiver getReciever(QueueSession session, Queue queue) throws JMSException;
}
