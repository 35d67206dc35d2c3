/*
 * Builds Oracle AQ JMS objects from a Properties set: a connection factory from host, sid, port
 * and driver, and one shared connection opened with queueUser and queuePassword. It also supplies
 * queues looked up by queueOwner and queueName, receivers, and persistent senders. The expected
 * order is getConnection, then a session created from that connection, then getQueue, then
 * getReciever or getSender. Receivers are matched to the payload type of the queue's table, so
 * that HL7 object payloads arrive as HL7Message instances.
 */
package gov.va.med.hds.hdr.transformer.msgloader.oracle;

import gov.va.med.hds.hdr.transformer.jms.QueueLocator;
import gov.va.med.hds.hdr.transformer.msgloader.oracle.jpub.HL7MessageCustomDatumFactory;

import java.util.Properties;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.NamingException;

import oracle.AQ.AQException;
import oracle.AQ.AQQueueTable;
import oracle.AQ.AQQueueTableProperty;
import oracle.jms.AQjmsConnection;
import oracle.jms.AQjmsFactory;
import oracle.jms.AQjmsQueueReceiver;
import oracle.jms.AQjmsSession;

/**
 * 
 * <p>
 * QueueLocator
 * </p>
 * 
 * <p>
 * Utility class for connecting to an Oracle AQ queue.
 * </p>
 * 
 */
public class OracleQueueLocator implements QueueLocator
{
	
	private static final String HOST = "host";
	private static final String SID = "sid";
	private static final String PORT = "port";
	private static final String DRIVER = "driver";
	private static final String QUEUE_USER = "queueUser";
	private static final String QUEUE_PASSWORD = "queuePassword";
	private static final String QUEUE_OWNER = "queueOwner";
	private static final String QUEUE_NAME = "queueName";
	/**
	 * Compared with endsWith, so a schema-qualified type name such as IMS.IMS_HL7_MESSAGE_TYPE
	 * also matches.
	 */
	private static final String HDR_CUSTOM_PAYLOAD = "IMS_HL7_MESSAGE_TYPE";	// Note: needs to match the name used in Oracle
	
	private Properties env = null;
	/**
	 * Volatile so the double-checked locking in getConnection publishes a fully built connection
	 * to other threads.
	 */
	private volatile AQjmsConnection connection = null;
	
	public OracleQueueLocator(Properties env)
	{
		this.env = env;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.jms.QueueLocator#getQueue(javax.jms.Session)
	 */
	public Queue getQueue(Session session) throws JMSException
	{
		// The session must come from an AQ connection, or this cast throws ClassCastException.
		AQjmsSession aqSession = (AQjmsSession) session;
		
		return aqSession.getQueue( env.getProperty(QUEUE_OWNER),
								   env.getProperty(QUEUE_NAME) );
	}

	private QueueConnectionFactory getQueueConectionFactory(Properties env) throws JMSException
	{
		String host = env.getProperty(HOST);
		String sid  = env.getProperty(SID);
		// A missing or non-numeric port makes Integer.parseInt throw NumberFormatException.
		int port = Integer.parseInt(env.getProperty(PORT));
		String driver = env.getProperty(DRIVER);
		
		return AQjmsFactory.getQueueConnectionFactory(host, sid, port, driver);
	}


	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.jms.QueueLocator#getReciever(javax.jms.QueueSession, javax.jms.Queue)
	 */
	public QueueReceiver getReciever(QueueSession qs, Queue queue) throws JMSException
	{
		AQjmsSession aqSession = (AQjmsSession) qs;	
		// The queue table is found under the same owner as the queue, with a name derived from the
		// queue name by tableFromQueue.
		AQQueueTable queueTable = aqSession.getQueueTable(env.getProperty(QUEUE_OWNER),
												  tableFromQueue(queue));
		AQQueueTableProperty prop = null;
		AQjmsQueueReceiver qr = null;
		// If the table property cannot be read, the AQException below is ignored and this default
		// stays in place, so the custom HL7 receiver is created.
		String payloadType = HDR_CUSTOM_PAYLOAD;
             
        try
        {
		
	        // Determine the payload type so we can create the matching receiver
	        prop = queueTable.getProperty(); 
	        payloadType   = prop.getPayloadType();
        }
        catch(AQException e) { }

        // For example, a payload type of IMS.IMS_HL7_MESSAGE_TYPE takes this branch, while any
        // other type gets a plain receiver.
        if (payloadType.endsWith(HDR_CUSTOM_PAYLOAD))
        {
        	// The custom datum factory decodes each payload into an HL7Message, which the listener
        	// then casts and reads.
        	qr = (AQjmsQueueReceiver) aqSession.createReceiver(queue, HL7MessageCustomDatumFactory.getInstance() );
        }
        else
        {
        	qr = (AQjmsQueueReceiver) aqSession.createReceiver(queue); 
        }
        
        // AQ navigation mode 3
        qr.setNavigationMode(3);
          
        return qr;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.jms.QueueLocator#getSender(javax.jms.QueueSession, javax.jms.Queue)
	 */
	public QueueSender getSender(QueueSession qSession, Queue queue) throws JMSException
	{
		QueueSender sender = qSession.createSender(queue);
		// Persistent delivery keeps sent messages when the provider restarts.
		sender.setDeliveryMode(DeliveryMode.PERSISTENT);
		
		return sender;
	}


	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.jms.QueueLocator#getConnection()
	 */
	public QueueConnection getConnection() throws JMSException, NamingException
	{
		// First time in, acquire a connection
		if (connection == null)
		{
			// Only the first callers can reach this lock; once the field is set, later calls
			// return without locking.
			synchronized (this)
			{
				// Maybe another thread acquired a connection while we were waiting on the 
				// synchronization block. 
				// Second check (with locking) to prevent subsequent callers from waiting on the synchronizedblock
				if (connection == null)
				{
					// Connect to queue
					QueueConnectionFactory qcf = getQueueConectionFactory(env);
					
					String queueUser     = env.getProperty(QUEUE_USER);
					String queuePassword = env.getProperty(QUEUE_PASSWORD);
					
					connection = (AQjmsConnection) qcf.createQueueConnection(queueUser, queuePassword);
				}
			}
		}
		
		// Every caller receives this same connection instance.
		return connection;
	}

	private String tableFromQueue(Queue queue)
	{
		String tableName = "";
		
		try
		{
			// The table name is the queue name plus _TAB; for example, queue HL7_IN maps to table
			// HL7_IN_TAB.
			tableName = queue.getQueueName() + "_TAB";
		}
		catch (JMSException e)
		{
			e.printStackTrace();			
		}
		
		return tableName;
	}

}
