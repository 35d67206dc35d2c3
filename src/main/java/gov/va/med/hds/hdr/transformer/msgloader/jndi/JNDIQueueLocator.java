/*
 * Gets JMS objects through a JNDI context built from a Properties map. On its first call,
 * getConnection creates the context, looks up the connection factory and caches the connection,
 * and later calls return that same connection. getQueue reads the context that first call created,
 * so getConnection must run before it.
 */
package gov.va.med.hds.hdr.transformer.msgloader.jndi;

import gov.va.med.hds.hdr.transformer.jms.QueueLocator;

import java.util.Hashtable;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Provides access to JMS objects using a JNDI Context
 * 
 */
public class JNDIQueueLocator implements QueueLocator
{
    /**
     * Keys read from env: broker, user and password configure the JNDI context, while queueUser
     * and queuePassword authenticate the JMS connection.
     */
    private static final String BROKER = "broker";

    private static final String USER = "user";

    private static final String PASSWORD = "password";

    private static final String CONTEXT_FACTORY = "contextFactory";

    private static final String CONN_FACTORY_NAME = "connectionFactoryName";

    private static final String QUEUE_USER = "queueUser";

    private static final String QUEUE_PASSWORD = "queuePassword";

    private static final String QUEUE_NAME = "queueName";

	private Properties env = null;

	private Context context = null;

	private QueueConnectionFactory queueConnectionFactory = null;

	private QueueConnection connection = null;
	
	/**
	 * Constructor
	 * 
	 * @param env
	 */
	public JNDIQueueLocator(Properties env)
	{
		this.env = env;
	}

	/*
	 * @see gov.va.med.hds.hdr.transformer.jms.QueueLocator#getConnection()
	 */
	public QueueConnection getConnection() throws JMSException, NamingException
	{
		// Created lazily once; after that, changes to env have no effect on the cached connection.
		if (this.connection == null)
		{
			this.queueConnectionFactory = getQueueConectionFactory();
			// Authenticates with queueUser and queuePassword, which are separate from the JNDI
			// credentials.
			this.connection = queueConnectionFactory.createQueueConnection(env.getProperty(QUEUE_USER),
					env.getProperty(QUEUE_PASSWORD));
		}

		return connection;
	}

	/**
	 * 
	 * @return QueueConnectionFactory
	 * @throws NamingException
	 */
	private QueueConnectionFactory getQueueConectionFactory() throws JMSException, NamingException
	{
		// Hashtable rejects null values, so contextFactory, broker, user and password must all be
		// set in env, or put throws NullPointerException.
		Hashtable<String,String> properties = new Hashtable<String,String>();

		properties.put(Context.INITIAL_CONTEXT_FACTORY, env.getProperty(CONTEXT_FACTORY));
		properties.put(Context.PROVIDER_URL, env.getProperty(BROKER));
		properties.put(Context.SECURITY_PRINCIPAL, env.getProperty(USER));
		properties.put(Context.SECURITY_CREDENTIALS, env.getProperty(PASSWORD));
        
		// Kept in a field because getQueue performs its lookups on this same context.
		this.context = new InitialContext(properties);

		// The bound object must be a QueueConnectionFactory, or the cast fails with a
		// ClassCastException.
		return (QueueConnectionFactory) this.context.lookup(env.getProperty(CONN_FACTORY_NAME));
	}

	/*
	 * @see gov.va.med.hds.hdr.transformer.jms.QueueLocator#getQueue(javax.jms.Session)
	 */
	public Queue getQueue(Session session) throws JMSException, NamingException
	{
		// The queue is found by its queueName entry in the context set by getConnection; before
		// that call, context is null and this throws.
		return (Queue) context.lookup(env.getProperty(QUEUE_NAME));
	}

	/*
	 * @see gov.va.med.hds.hdr.transformer.jms.QueueLocator#getReciever(javax.jms.QueueSession,
	 *      javax.jms.Queue)
	 */
	public QueueReceiver getReciever(QueueSession session, Queue queue) throws JMSException
	{
		// Delegates directly to the session, so the caller owns the receiver and must close it.
		return session.createReceiver(queue);
	}

	/*
	 * @see gov.va.med.hds.hdr.transformer.jms.QueueLocator#getSender(javax.jms.QueueSession,
	 *      javax.jms.Queue)
	 */
	public QueueSender getSender(QueueSession session, Queue queue) throws JMSException
	{
		// Delegates directly to the session, so the caller owns the sender and must close it.
		return session.createSender(queue);
	}
}
