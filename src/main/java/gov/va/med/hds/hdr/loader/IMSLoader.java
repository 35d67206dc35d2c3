package gov.va.med.hds.hdr.loader;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.va.med.hds.hdr.transformer.jms.QueueLocator;
import gov.va.med.hds.hdr.transformer.jms.QueueLocatorFactory;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;

/**
 * Writes an HL7 message where the message loaders of a data source take their input: the inbound
 * queue HL7_IN of the data source's database (with a prefix, e.g. "C" for CHDR, the queue CHL7_IN),
 * an Oracle AQ queue of payload type IMS_HL7_MESSAGE_TYPE(hl7_message CLOB). The message is
 * enqueued in the transaction of the caller's connection; the caller commits.
 * A database without AQ (the H2 stand-in) has its loaders read the queue of that name on their
 * JMS provider, found through the data source's domain: there the message is sent at once.
 */
public class IMSLoader
{
	private static final String QUEUE = "HL7_IN";

	private static final String ENQUEUE =
		"DECLARE enqueue_options DBMS_AQ.ENQUEUE_OPTIONS_T; message_properties DBMS_AQ.MESSAGE_PROPERTIES_T; message_id RAW(16); " +
		"BEGIN DBMS_AQ.ENQUEUE(?, enqueue_options, message_properties, IMS_HL7_MESSAGE_TYPE(?), message_id); END;";

	private static final String XP_DATASOURCES = "datasources/datasource";
	private static final String XP_QUEUE_LOCATORS = "messageloader/queueLocator";

	public static void writeMessage(Connection connection, String message) throws Exception
	{
		writeMessage(connection, message, "");
	}

	public static void writeMessage(Connection connection, String message, String prefix) throws Exception
	{
		String queueName = prefix + QUEUE;

		if ("Oracle".equals(connection.getMetaData().getDatabaseProductName()))
		{
			CallableStatement enqueue = connection.prepareCall(ENQUEUE);
			try
			{
				enqueue.setString(1, queueName);
				enqueue.setCharacterStream(2, new StringReader(message), message.length());
				enqueue.execute();
			}
			finally
			{
				enqueue.close();
			}
		}
		else
		{
			QueueLocator locator = QueueLocatorFactory.createInstance(getQueueLocator(getDataSourceName(connection), queueName));
			QueueConnection queueConnection = locator.getConnection();
			try
			{
				QueueSession session = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
				Queue queue = locator.getQueue(session);
				locator.getSender(session, queue).send(session.createTextMessage(message));
			}
			finally
			{
				queueConnection.close();
			}
		}
	}

	/**
	 * The configured data source whose URL opened the connection.
	 */
	private static String getDataSourceName(Connection connection) throws Exception
	{
		String url = connection.getMetaData().getURL();
		for (PropertyElement dataSource : PropertyMgr.getInstance(PropertyMgr.APP_NODE).getProperties(XP_DATASOURCES))
		{
			String dataSourceUrl = getChildValue(dataSource, "name", "url");
			if (url.equals(dataSourceUrl) || dataSourceUrl.startsWith(url + ";"))
			{
				return dataSource.getAttribute("id");
			}
		}
		throw new IllegalArgumentException("No data source is configured with the URL " + url + ".");
	}

	/**
	 * The queue locator of the domain's message loader that reads the queue.
	 */
	private static PropertyElement getQueueLocator(String domain, String queueName)
	{
		for (PropertyElement locator : PropertyMgr.getInstance(domain).getProperties(XP_QUEUE_LOCATORS))
		{
			String name = getChildValue(locator, "key", "queueName");
			if (queueName.equals(name) || name.endsWith("/" + queueName))
			{
				return locator;
			}
		}
		throw new IllegalArgumentException("No message loader of the domain " + domain + " reads the queue " + queueName + ".");
	}

	/**
	 * The value of the element's property child whose name (or key) attribute is the given one;
	 * "" when there is none.
	 */
	private static String getChildValue(PropertyElement element, String nameAttribute, String name)
	{
		for (PropertyElement property : element.getChildProperties("property"))
		{
			if (name.equals(property.getAttribute(nameAttribute)))
			{
				return property.getAttribute("value");
			}
		}
		return "";
	}
}
