package gov.va.med.hds.hdr.service.jms;

import gov.ixlavia.common.properties.PropertyElement;
import gov.va.med.hds.hdr.service.Service;
import gov.va.med.hds.hdr.service.ServiceException;
import gov.va.med.hds.hdr.service.ServiceFactory;
import gov.va.med.hds.hdr.transformer.jms.QueueLocator;
import gov.va.med.hds.hdr.transformer.jms.QueueLocatorFactory;

import java.util.Properties;

import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.springframework.jms.connection.SingleConnectionFactory;
import org.springframework.jms.core.JmsTemplate;

/**
 * Builds the JmsTemplate that ServiceLocator.getJmsTemplate returns. The property "queueLocator"
 * holds a queue locator element (class and key/value children, as for a message loader); the
 * template sends over that locator's connection to its queue by default.
 */
public class JmsTemplateFactory implements ServiceFactory {

    public static final String PROP_QUEUE_LOCATOR = "queueLocator";

    public Service createService(Properties properties) throws ServiceException {
        QueueConnection connection = null;
        try {
            QueueLocator locator = QueueLocatorFactory.createInstance(
                    ((PropertyElement[]) properties.get(PROP_QUEUE_LOCATOR))[0]);
            connection = locator.getConnection();
            ServiceJmsTemplate template = new ServiceJmsTemplate(new SingleConnectionFactory(connection));
            // the locator hands out the queue through a session
            QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            template.setDefaultDestination(locator.getQueue(session));
            session.close();
            return template;
        } catch (Exception e) {
            // closing the connection also closes any session opened on it
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ignored) {
                }
            }
            throw new ServiceException("An error was encountered while creating the JMS template.", e);
        }
    }

    /**
     * A JmsTemplate the service registry can hold.
     */
    public static class ServiceJmsTemplate extends JmsTemplate implements Service {

        public ServiceJmsTemplate(SingleConnectionFactory connectionFactory) {
            super(connectionFactory);
        }
    }
}
