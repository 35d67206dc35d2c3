/*
 * Base for JMS queue listeners that open a non-transacted, auto-acknowledge session through a
 * QueueLocator when constructed. The listener attaches itself to the receiver and registers as an
 * MBean under a name built from the queue and thread. Subclasses implement onMessage, hand message
 * text to the MessageReader, and call the protected increment methods and accumulateElapse. These
 * keep static counters shared by every listener in the JVM and per-instance counters exposed
 * through BaseMessageListenerMBean. releaseJMSResources undoes the setup.
 */
package gov.va.med.hds.hdr.transformer.msgloader;

import gov.ixlavia.common.logger.ErrorCode;
import gov.ixlavia.common.util.DateTimeUtility;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.common.util.MBeanRegistrar;
import gov.va.med.hds.hdr.transformer.jms.QueueLocator;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.management.ObjectName;

public abstract class BaseMessageListener implements MessageListener, BaseMessageListenerMBean {
	private ObjectName mbeanName;
	private String domain;
	private QueueLocator locator;
	private QueueSession session;
	private QueueReceiver receiver;
	private String queueRealName;

	protected static final DateFormat df = DateTimeUtility.stdDateFmt;
	// stats
	private volatile static AtomicLong globalMsgsDQd = new AtomicLong(0);
	/**
	 * The global counters are atomics so concurrent listeners can update them, while the float
	 * average is guarded by elapsedMutex instead.
	 */
	private volatile static AtomicLong globalSuccessful = new AtomicLong(0);
	private volatile static AtomicLong globalFailed = new AtomicLong(0);
	private volatile static AtomicLong globalLastTime = new AtomicLong(0);
	private volatile static float globalAvgElapsed = 0;
	private final static Object elapsedMutex = new Object();
	private long localMsgsDQd;
	private long localSuccessful;
	private long localFailed;
	private long localLastTime;
	private float localAvgElapsed;
	
	protected boolean firstTime = Boolean.TRUE;
	// process messages
	protected MessageReader reader;

	/**
	 * @param domain
	 * @param locator
	 * @param reader
	 */
	public BaseMessageListener(String domain, QueueLocator locator, MessageReader reader) throws MessageLoaderException {
		super();
		// Each argument is checked before any JMS work. A failure is logged through IMSException
		// and then thrown, so no session is opened.
		if (null == domain || 0 == domain.length()) {
			MessageLoaderException e = new MessageLoaderException("The domain parameter cannot be null or zero length.");
			IMSException.getIMSException(e, null, null, ErrorCode.UNCL_003, new String[]{e.getMessage()});
			throw e;
		}
		if (locator == null) {
			MessageLoaderException e = new MessageLoaderException("The queue locator parameter may not be null.");
			IMSException.getIMSException(e, null, null, ErrorCode.UNCL_003, new String[]{e.getMessage()});
			throw e;
		}
		if (reader == null) {
			MessageLoaderException e = new MessageLoaderException("The queue locator parameter may not be null.");
			IMSException.getIMSException(e, null, null, ErrorCode.UNCL_003, new String[]{e.getMessage()});
			throw e;
		}
		this.domain = domain;
		this.locator = locator;
		this.reader = reader;
		// Runs last because message delivery may begin once the listener is attached, and
		// onMessage relies on domain and reader already being set.
		initJMSResources();
	}
	
	public abstract void onMessage(Message message);

	/**
	 * Errors here are logged and not rethrown, so a listener can be constructed with session,
	 * receiver or mbeanName still null. releaseJMSResources checks receiver and session for null.
	 */
	void initJMSResources() {
		try {
			// Non-transacted session.
			session = locator.getConnection().createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			Queue queue = locator.getQueue(session);
			queueRealName = queue.getQueueName();
			receiver = locator.getReciever(session, queue);
			receiver.setMessageListener(this);
			
			// The constructing thread is renamed to the queue name plus its thread id, for example
			// "ORDERS[17]", and the same name keys the MBean registration.
			Thread myThread = Thread.currentThread();
			String threadName = queue.getQueueName() + "[" + myThread.getId() + "]";
			myThread.setName(threadName);
			mbeanName = MBeanRegistrar.registerMBean(BaseMessageListener.class.getSimpleName(), this, new String[][] {{"name", threadName}});
		} catch (Exception exception) {
			MessageLoaderException mle = new MessageLoaderException("An error was encountered while releasing JMS resources.", exception);
			IMSException.getIMSException(mle, null, null, ErrorCode.UNCL_003, new String[]{mle.getMessage()});
		}
	}

	/**
	 * Closes the receiver before the session, and a failure in one close is logged without
	 * stopping the next step. The MBean is unregistered in the finally block whatever happened.
	 */
	void releaseJMSResources() {
		try {
			if (receiver != null) {
				receiver.close();
			}
		} catch (JMSException exception) {
			MessageLoaderException mle = new MessageLoaderException("An error was encountered while releasing JMS resources.", exception);
			IMSException.getIMSException(mle, null, null, ErrorCode.UNCL_003, new String[]{mle.getMessage()});
		} finally {
			try {
				if (session != null) {
					session.close();
				}
			} catch (JMSException exception) {
				MessageLoaderException mle = new MessageLoaderException("An error was encountered while releasing JMS resources.", exception);
				IMSException.getIMSException(mle, null, null, ErrorCode.UNCL_003, new String[]{mle.getMessage()});
			}			
			MBeanRegistrar.unregisterMBean(mbeanName);
		}
	}	
	
	protected String getDomain() {
		return domain;
	}

	protected String getQName() {
		return queueRealName;
	}
	
	/**
	 * Must run before accumulateElapse for the same message, since both averages divide by the
	 * dequeue counts.
	 */
	protected void incrementMsgsDQd() {
		globalMsgsDQd.incrementAndGet();
		++localMsgsDQd;
	}

	protected void incrementSuccessful() {
		globalSuccessful.incrementAndGet();
		++localSuccessful;
	}

	protected void incrementFailed() {
		globalFailed.incrementAndGet();
		++localFailed;
	}

	protected void setGlobalLastTime(long lastTime) {
		globalLastTime.set(lastTime);
		localLastTime = lastTime;
	}

	/**
	 * Keeps a running mean without storing samples: new average = (old average × (n − 1) +
	 * elapsed) / n, where n already counts this message. With an average of 10 ms over 2 messages
	 * and a third message taking 40 ms, n is 3 and the result is (10 × 2 + 40) / 3 = 20.
	 */
	public void accumulateElapse(long elapsed) {
		synchronized (elapsedMutex) {
			long msgs = getGlobalMsgsDQd();
			globalAvgElapsed = (globalAvgElapsed * (msgs - 1) + elapsed) / msgs;
		}
		// The per-instance mean uses the same formula with localMsgsDQd and is updated outside the
		// mutex.
		localAvgElapsed = (localAvgElapsed * (localMsgsDQd - 1) + elapsed) / localMsgsDQd; 
	}

	/**
	 * Clears the global counters and average but leaves the global last time unchanged.
	 * Per-instance statistics are cleared separately by resetLocalStats.
	 */
	public static void resetStats() {
		synchronized (elapsedMutex) {
			globalAvgElapsed = 0;
		}
		globalMsgsDQd.set(0);
		globalSuccessful.set(0);
		globalFailed.set(0);
	}

	public final void resetLocalStats() {
		localFailed = 0;
		localSuccessful = 0;
		localMsgsDQd = 0;
		localAvgElapsed = 0;
	} 

	/**
	 * Writes the global statistics to standard output only after at least one message was
	 * dequeued. The average is rounded to two decimals, so 12.3456 prints as 12.35.
	 */
	public static void printStats() {
		if (0 < globalMsgsDQd.get()) {
			System.out.println((new StringBuffer(HL7TextMessageListener.class.getName()))
			.append("\n\tNumber of messages processed: ")
			.append(globalMsgsDQd).append("\t\t   Last Time: ")
			.append(0 < globalLastTime.get() ? df.format(new Date(globalLastTime.get())) : "")
			.append("\n\t\tSuccessful: ").append(globalSuccessful.get())
			.append("\n\t\t    Failed: ").append(globalFailed.get())
			.append("\n\t\tAvg elapse: ").append(Math.round(globalAvgElapsed * 100f) / 100f)
			.append("\n").toString());
		}
	}

	
	// BaseMessageListenerMBean Implementation
	public final float getAverageElapsed() {
		return Math.round(localAvgElapsed * 100f) / 100f;
	}

	public final long getFailed() {
		return localFailed;
	}

	public final long getMsgsDQd() {
		return localMsgsDQd;
	}

	public final long getSuccessful() {
		return localSuccessful;
	}

	public final Date getLastTime() {
		// Returns null until a message has been seen, whereas getGlobalLastTime returns the epoch
		// date in that case.
		return 0 == localLastTime ? null : new Date(localLastTime);
	}
	
	// For JMX support...
	
	public static final void resetGlobalStats() {
		resetStats();
	}

	// this method exists for the sake of JMX
	public static final float getGlobalAverageElapsed() {
		synchronized (elapsedMutex) {
			return Math.round(globalAvgElapsed * 100f) / 100f;
		}
	}

	// this method exists for the sake of JMX
	public static final long getGlobalFailed() {
		return globalFailed.get();
	}
	
	// this method exists for the sake of JMX
	public static final long getGlobalMsgsDQd() {
		return globalMsgsDQd.get();
	}

	// this method exists for the sake of JMX
	public static final long getGlobalSuccessful() {
		return globalSuccessful.get();
	}

	// this method exists for the sake of JMX
	public static final Date getGlobalLastTime() {
		return new Date(globalLastTime.get());
	}
}
