/*
 * Runs a pool of JMS queue listeners for one named service, with every class and setting read from
 * the property domain using XPath keyed by that service name. Application control events drive the
 * lifecycle: startFileLoading opens the connection, builds the listeners and starts delivery,
 * while stopFileLoading and shutdown remove every listener. On a connection error, onException
 * drops all listeners and retries setup every 10 seconds. Through the MBean interface the listener
 * count can be changed at runtime. Each listener wraps a reader that wraps a processor, and
 * loaders that share a sync-key share one static Synchronizer.
 */
package gov.va.med.hds.hdr.transformer.msgloader;

import gov.ixlavia.common.logger.ErrorCode;
import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.transformer.commonadapters.messageprocessor.MessageProcessor;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.ixlavia.transformer.systemcontrol.ApplicationCtrlEvent;
import gov.ixlavia.transformer.systemcontrol.ApplicationCtrlListener;
import gov.va.med.hds.hdr.common.thread.Synchronizer;
import gov.va.med.hds.hdr.common.util.MBeanRegistrar;
import gov.va.med.hds.hdr.transformer.jms.QueueLocator;
import gov.va.med.hds.hdr.transformer.jms.QueueLocatorFactory;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.QueueConnection;
import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * Loads MessageProcessor's from a JMS source.
 * 
 * This class implements ApplicationControll listener to initilize and release queue resources.
 * 
 */
public class JMSMessageLoader implements ApplicationCtrlListener, ExceptionListener, JMSMessageLoaderMBean, NotificationListener
{
	/**
	 * Attribute on the queueListener element that names the listener class to instantiate.
	 */
	private static final String ATTR_CLASS = "class";

	/**
	 * Attribute on the queueListener element that gives the initial number of listeners.
	 */
	private static final String ATTR_COUNT = "count";

	// Xpath expressions that are used to locate 'configuration' elements (e.g. <queueListener> Elements);
	// NAME is replaced with the service name.
	private static final String XP_QUEUELISTENER = "messageloader[@name='NAME']/queueListener"; //$NON-NLS-1$
	private static final String XP_QUEUELOCATOR = "messageloader[@name='NAME']/queueLocator"; //$NON-NLS-1$
	private static final String XP_PROCESSOR_CHILDREN = "messageloader[@name='NAME']/processor/*"; //$NON-NLS-1$
	/**
	 * Names the processor class, which must have a public (String, PropertyElement[],
	 * Synchronizer, boolean) constructor.
	 */
	private static final String XP_PROCESSOR = "messageloader[@name='NAME']/processor/@class"; //$NON-NLS-1$
	/**
	 * Holds the auditing flag, passed as the processor's boolean constructor argument.
	 */
	private static final String XP_PROCESSOR_AUDIT = "messageloader[@name='NAME']/processor/@audit"; //$NON-NLS-1$
	/**
	 * Names the reader class, which must have a public constructor taking a MessageProcessor.
	 */
	private static final String XP_MESSAGEREADER = "messageloader[@name='NAME']/messagereader/@class"; //$NON-NLS-1$
    /**
     * Required attribute: an empty or absent value makes growListeners throw.
     */
    private static final String XP_SYNC_KEY = "messageloader[@name='NAME']/@sync-key"; //$NON-NLS-1$
    /**
     * Static, so it is shared by every loader in the JVM; entries are added per sync-key and never
     * removed.
     */
    private static final Map<String, Synchronizer> SYNCHRONIZERS = new Hashtable<String, Synchronizer>();
    
	private String serviceName = null;

	private String domain = null;

	private PropertyMgr propertyMgr = null;

	private QueueConnection connection = null;

	private QueueLocator queueLocator = null;

	/**
	 * Listeners are appended by growListeners and removed from the tail by shrinkListeners, so the
	 * list acts as a stack.
	 */
	private List<MessageListener> messageListeners = new ArrayList<MessageListener>();

	/**
	 * Constructs a JMSMessageLoader object using the domain argument to locate properties relating to
	 * this class.
	 * 
	 * @param domain
	 * @param serviceName
	 * @throws MessageLoaderException
	 */
	public JMSMessageLoader(String domain, String serviceName) throws MessageLoaderException
	{
	    
        // The domain is validated before the service name, so if both are bad, only the domain
        // error is reported.
        if (domain == null || "".equals(domain))
            throw new MessageLoaderException("The domain string passed in cannot be null or zero-length.");
 		
        if (serviceName == null || "".equals(serviceName))
			throw new MessageLoaderException("The service name passed in cannot be null or zero-length.");
 	  
        // The property manager is fetched before the fields are set; nothing is assigned if the
        // lookup throws.
        this.propertyMgr = PropertyMgr.getInstance(domain);
        this.domain = domain;
        this.serviceName = serviceName;

        // register the Loader as an MBean 
        MBeanRegistrar.registerMBean(this.serviceName, this);
	}

	/**
	 * Initializes the JMS sub-system. This includes establishing JMS connection and initializing the JMS
	 * listener threads.
	 */
	private synchronized void initializeJMSSubSystem() throws MessageLoaderException
	{
		// Every failure in the steps below, including reflection and parse errors, is wrapped in
		// one MessageLoaderException.
		try
		{
            PropertyElement queueLocatorProp = this.propertyMgr.getProperty(XP_QUEUELOCATOR.
                                                       replaceFirst("NAME", this.serviceName));
                  
			this.queueLocator = QueueLocatorFactory.createInstance(queueLocatorProp);
			// The locator's getConnection may return a connection it has already cached rather
			// than a new one.
			this.connection = this.queueLocator.getConnection();
			// Listeners are built before start() so that they exist before the connection begins
			// delivering messages.
			initQueueListeners();
			this.connection.setExceptionListener(this);
			this.connection.start();
		}
		catch (Exception e)
		{
			// convert to subsystem exception
			throw new MessageLoaderException("JMS message loader encountered an " + "exception "
					+ "while initializing the JMS sub-system.", e);
		}
	}

	/**
	 * A setup failure is only logged; no retry follows, and the loader stays without listeners.
	 */
	final public void startFileLoading(ApplicationCtrlEvent e)
	{
		try
		{
			// initialize the jms connection
			initializeJMSSubSystem();
		}
		catch (MessageLoaderException e1)
		{
			// log the exception but do not throw.
			IMSException.getIMSException(e1, "Unable to initialize JMS subsystem", null,
					ErrorCode.JMS_013, new String[] { e1.getMessage() });
		}
	}

	/**
	 * Only the listeners are released here, which is the same work shutdown does.
	 */
	final public void stopFileLoading(ApplicationCtrlEvent e)
	{
		releaseJMSResources();
	}

	final public void shutdown(ApplicationCtrlEvent e)
	{
		releaseJMSResources();
	}

	/**
	 * This method reestablishes the JMS connection upon notification of an error.
	 */
	public void onException(JMSException jmse)
	{
		// The loop exits only after a full initialization succeeds, so this call can block its
		// thread indefinitely.
		boolean reconnected = false;

		// log the exception and close the connection
		IMSException.getIMSException(jmse, null, null, ErrorCode.JMS_015, null);

		// All listeners are removed first so that the re-initialization does not add a second set
		// on top of them.
		releaseJMSResources();
		while (reconnected == false)
		{
			try
			{
				this.initializeJMSSubSystem();
				reconnected = true;

			}
			catch (MessageLoaderException mle)
			{
				IMSException.getIMSException(mle, null, null, ErrorCode.JMS_017, null);
				// default down time is 10 seconds
				try
				{
					// The 10000 ms pause caps retries at about one every ten seconds; an interrupt
					// only cuts one pause short.
					Thread.sleep(10000);
				}
				catch (InterruptedException ie)
				{
					// do nothing
				}
			}
		}
	}

	/**
	 * Shrinks by the current size, which empties the list; each removed listener releases its own
	 * JMS resources.
	 */
	private synchronized void releaseJMSResources()
	{
        shrinkListeners(messageListeners.size());
	}

	/**
	 * 
	 * @throws Exception
	 */
	final private void initQueueListeners() throws Exception
	{
		int listenerCount = 0;
	
		// For example, count="4" yields four listeners. A missing or non-numeric value throws, and
		// initializeJMSSubSystem wraps that error.
		listenerCount = Integer.parseInt(this.propertyMgr.getProperty(XP_QUEUELISTENER.
				  replaceFirst("NAME", this.serviceName)).getAttribute(ATTR_COUNT));
		growListeners(listenerCount);
	}

    public String getDomain()
    {
        return domain;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    /**
     * Later XPath lookups use the new name, while the MBean registration keeps the name given at
     * construction.
     */
    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }

    public int getListenerCount()
    {
        return this.messageListeners.size();
    }

    /**
     * Holds the lock so that grow and shrink calls from the MBean do not run concurrently with
     * each other or with release.
     */
    public synchronized void setListenerCount(int listenerCount)
    { 
        // diff is current minus requested. With 3 listeners, a request for 5 gives -2 and grows by
        // 2; a request for 1 gives 2 and shrinks by 2.
        int diff = this.messageListeners.size() - listenerCount; 
        
        try
        {
            if (diff < 0)
            {
                growListeners(diff * -1);
            }
            else if (diff > 0)
            {
                shrinkListeners(diff);
            }
        }
        catch (Exception e)
        {
            // Errors are logged, not thrown, so the MBean caller sees no failure, and a partial
            // grow may have already added listeners.
            IMSException.getIMSException("Error setting listener count (listener count difference = " +
                                             diff + ".",
                                         e);
        }
    }

    /**
     * Re-reads all configuration on each call, then creates growBy listeners; each gets its own
     * reader and processor but shares the locator, the children array and the synchronizer.
     */
    private void growListeners(int growBy) throws Exception
    {
        String className;
        String processorClass;
        String messageReaderClass; 
        String syncKey;
        Synchronizer synchronizer = null;
        
        Boolean isAuditing = false;

        Constructor constructor;
        Constructor processor;
        Constructor messageReader;
        Class clazz;

        PropertyElement[] children;
  
        // A single sync-key read gives every listener created here the same synchronizer.
        syncKey = propertyMgr.getProperty(XP_SYNC_KEY.replaceFirst("NAME", serviceName)).getValue();
        
        if (syncKey == null || syncKey.length() == 0)
            throw IMSException.getIMSException("The 'sync-key' attribute of the messageloader[@name='" + 
                                               serviceName + "'] element cannot be null or zero-length");
        
        
        // locate or construct the 'mutex' object that is used to synchronize the tasks 
        // consuming the queue messages; loaders sharing a sync-key share one synchronizer.
            
        synchronizer = SYNCHRONIZERS.get(syncKey);
        
        // The first loader to use a key creates its synchronizer, and later loaders with the same
        // key reuse it.
        if (null == synchronizer)
        {    
            synchronizer = new gov.va.med.hds.hdr.common.thread.Synchronizer();
            SYNCHRONIZERS.put(syncKey, synchronizer);
        }
        
        // get the class name for the MessageListener type
        className = this.propertyMgr.getProperty(XP_QUEUELISTENER.replaceFirst("NAME", this.serviceName)).
                    getAttribute(ATTR_CLASS);
        // Class.forName throws if the configured class is not on the classpath, which aborts the
        // whole grow before any listener is added.
        clazz = Class.forName(className);

        // The listener class must declare a public (String, QueueLocator, MessageReader)
        // constructor.
        constructor = clazz.getConstructor(new Class[] { String.class, QueueLocator.class,
                MessageReader.class });

        // get the MessageProcessor's class name for processing the message
        processorClass = this.propertyMgr.getProperty(XP_PROCESSOR.replaceFirst("NAME", this.serviceName))
                .getValue();
        
        // Boolean(String) is true only for "true" in any letter case; any other value, or null,
        // gives false.
        isAuditing = new Boolean(this.propertyMgr.getProperty(XP_PROCESSOR_AUDIT.replaceFirst("NAME",
                this.serviceName)).getValue());

        // get all of the processor's child elements that are passed during class construction...
        children = this.propertyMgr.getProperties(XP_PROCESSOR_CHILDREN.replaceFirst("NAME",
                this.serviceName));

        // get the constructor to use
        processor = Class.forName(processorClass).getConstructor(
                new Class[] { 
                    String.class, 
                    PropertyElement[].class,
                    Synchronizer.class, 
                    boolean.class });
       
        messageReaderClass = this.propertyMgr.getProperty(XP_MESSAGEREADER.replaceFirst("NAME", this.serviceName))
                .getValue();

        messageReader = Class.forName(messageReaderClass).getConstructor(
                new Class[] { MessageProcessor.class });

        if (constructor != null)
        {
			// A growBy of zero or less adds nothing.
			for (int i = 0; i < growBy; i++)
			{
                	// The chain is built from the inside out: processor first, then the reader
                	// around it, then the listener around the reader, which also gets the domain
                	// and the shared locator.
                	this.messageListeners.add((MessageListener) constructor.newInstance(
                        new Object[]
                            { 
                                this.domain, 
                                this.queueLocator,
                                messageReader.newInstance(
                                processor.newInstance(
                                    new Object[] 
                                        { 
                                            this.domain,
                                            children,
                                            synchronizer,
                                            isAuditing })) }));
                }
		}
		else
		{
			throw new Exception("Message Listener constructor with a String parameter not found.");
		}         
     }
    
    /**
     * The cast requires every listener class to extend BaseMessageListener, and shrinkBy must not
     * exceed the list size, or remove(-1) throws.
     */
    private void shrinkListeners(int shrinkBy)
    {
        for (int i = 0; i < shrinkBy; i++)
        {
            BaseMessageListener messageListener = (BaseMessageListener)this.messageListeners.
                                                       remove(messageListeners.size() - 1); 
            // Each listener is taken out of the list before it releases its resources, so
            // getListenerCount never counts a released listener.
            messageListener.releaseJMSResources();
        }     
    }
    
    /* (non-Javadoc)
     * @see javax.management.NotificationListener#handleNotification(javax.management.Notification, java.lang.Object)
     */
    public void handleNotification(Notification notification, Object handback)
    {
    }

}
