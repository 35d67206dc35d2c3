package gov.va.med.hds.hdr.nio.server;

import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.common.rpc.broker.RequestBroker;
import gov.va.med.hds.hdr.manage.mbean.AbstractDynamicMBean;
import gov.va.med.hds.hdr.nio.CallbackErrorHandler;
import gov.va.med.hds.hdr.service.ServiceLocator;
import gov.va.med.hds.hdr.service.session.ImsSession;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * A thread object used to asynchronously handle requests as they arrive 
 * on the server and to create a response.
 */
public class RequestHandler extends Thread {
	
	/**
	 * This object holds the Dynamic MBean for each request handler which is registered with 
	 * the platform MBean Server. It is unregistered when the thread is interrupted.
	 */
	private AbstractDynamicMBean dMBean; // Per instance.	

	private long requestsHandled;	// This object instance's total requests handled.
	private String lastRequest;		// Most recent requets read.
	private long lastElapsed;		// Most recent request elapsed time.
	private LinkedList<Long> lastElapsedList = new LinkedList<Long>(); // 100 most recent requests.
	private float rollingAverage;	// Rolling average of the last 100 requests.
	private long lastTime;			// The most recent request time.

	private ByteBuffer buffer = null;

	private final Server server;	// This request handler container.
	
	protected Class brokerClass = null;		// The request broker class instantiated per request.
	protected Thread thisThread;
	protected PacketChannel packetChannel = null;
	
	/**
	 * Constructor instantiates an instance with a broker class used to instantiate a 
	 * new broker class when a message is handled.
	 * 
	 * @param brokerClass The class implementing the RequestBroker interface used to 
	 * create a new instance each time the run method is executed via notify.
	 */
	public RequestHandler(Server server, Class brokerClass) {
		this.server = server;
		this.brokerClass = brokerClass;
	}
	
	/**
	 * The 'main' entry point of the request handler thread.
	 */
	public synchronized void run() {
	
		// Used to log and track engaging a session ending.
		ImsSession session = null;

		long endTime;
		
		setName(getClass().getSimpleName() + "[" + getId() + "]");
		
		try {
			dMBean = new RequestHandlerDynamicMBean(this);
			dMBean.register();
		} catch (Exception e) {
			IMSException.getIMSException(e);
		}

		while(true) {
			if(buffer == null || packetChannel == null) {
				try {
					wait();
				} catch(InterruptedException except) {
					break;
				}
			}
			
			if (buffer != null && packetChannel != null) {
				lastTime = System.currentTimeMillis();
				
				try {
				
					thisThread = Thread.currentThread();
	
					// Obtain the ims session for this request.
					session = null;
					session = ServiceLocator.getInstance().getImsSession();
					
					handleRequest();
	
				} catch(Exception e) {
					if(null != session) {
						session.doException();
					}
					IMSException.getIMSException("An exception was thrown while handling request.", e);
				} finally {
					// Always close the ims session.
					try {
						
						session.doPreDestroy();
						session.doDestroy();
						
						// Add the request just completed to the MBean.
						// TODO handle "secure" text?
						lastRequest = new String(buffer.array());
						
						// Free for next request.
						buffer = null;
						packetChannel = null;

						// Add the elapsed time of this requst to the rolling average.
						endTime = System.currentTimeMillis();
						rollingAverage = addLastElapsed(endTime - lastTime);
						
						// Increment the number of requests handled by this thread.
						requestsHandled++;
						
					} catch(Exception e) {
						IMSException.getIMSException("Error finalizing request.", e);
					} finally {
						// Free for next request.
						buffer = null;
						packetChannel = null;
						// Return the request handler to the pool for future use.
						try {
							server.getHandlers().returnObject(this);
						} catch(Exception e) {
							IMSException.getIMSException(e, "Error returning request handler to pool.");
						}
					}
				}
			}
		}

		if(null != dMBean) {
			dMBean.unregister();
		}
	}

	/**
	 * Method handles a request. A new broker instance processes the request 
	 * and the response is sent to the <code>PacketChannel</code> instance 
	 * assigned when the request is intially passed to an instance of this class.
	 */
	private void handleRequest() throws Exception {
		if(buffer != null) {
			RequestBroker broker = (RequestBroker) brokerClass.newInstance();
			ByteBuffer response = broker.invoke(buffer);
			packetChannel.sendPacketLater(response,
					new CallbackErrorHandler() {
						public void handleError(Exception ex) {
							IMSException.getIMSException(ex, "An error occurred sending the response message to client.", 
									"RequestHandler.handleRequest.[inner]CallbackHandler.handleError");
						}
					});
		}
	}

	/**
	 * Synchronized method to notify the handler a request has come
	 * in.
	 * 
	 * @param pc The <code>PacketChannel</code> associated with the message.
	 * @param buffer A <code>ByteBuffer</code> containing the request message.
	 */
	public synchronized void notifyHandler(PacketChannel pc, ByteBuffer buffer) {
		this.packetChannel = pc;
		this.buffer = buffer;
		notify();
	}
	
	/**
	 * Returns the lastElapsed.
	 * @return long The lastElapsed.
	 */
	public final long getLastElapsed() {
		return lastElapsed;
	}

	/**
	 * Returns the lastRequest.
	 * @return String The lastRequest.
	 */
	public final String getLastRequest() {
		return lastRequest;
	}
	
	/**
	 * Returns the requestsHandled.
	 * @return long The requestsHandled.
	 */
	public final long getRequestsHandled() {
		return requestsHandled;
	}
	
	/**
	 * Get the rolling averagefor handling of the last 100 reqquests.
	 * @return float The rolling average.
	 */
	public final float getRollingAverage() {
		return rollingAverage;
	}
	
	/**
	 * Returns the lastTime.
	 * @return long The lastTime.
	 */
	public final long getLastTimeStamp() {
		return lastTime;
	}
	
	/**
	 * Returns the lastTime as Date instance.
	 * @return Date The lastTime.
	 */
	public final Date getLastTime() {
		return new Date(lastTime);
	}
	
	/**
	 * Method resets the current statistics being used/collected.
	 */
	public final void resetStats() {
		synchronized(lastElapsedList) {
			lastElapsed =  0;
			requestsHandled =  0;
			rollingAverage = 0;
			lastRequest = null;
			lastTime = System.currentTimeMillis();
			lastElapsedList.clear();
		}
	}
	
	/**
	 * Method returns an arroy of longs representing the last 100 
	 * requests (in milliseconds).
	 * 
	 * @return Long[] The array of longs.
	 */
	public final Long[] getLastHundred() {
		synchronized(lastElapsedList) {
			return lastElapsedList.toArray(new Long[lastElapsedList.size()]);
		}
	}
	
	/*
	 * Adds the last elapsed value to a queue used to 
	 * track the last 100 request elapsed times, then 
	 * calculates the rollin average and returns the new 
	 * value.
	 */
	private final float addLastElapsed(long currentElapsed) {
		
		LinkedList<Long> lastElapsedList = this.lastElapsedList;
		
		synchronized(lastElapsedList) {
			// Add new value as most recent elapsed time.
			this.lastElapsed = currentElapsed;
			
			// Add the last elapsed to the list.
			lastElapsedList.addFirst(currentElapsed);
			if(100 < lastElapsedList.size()) {
				// Limit the number of last elapsed values to 100.
				lastElapsedList.removeLast(); 
			}
					
			// Calulate average - the only hard part of the routine.
			float totalElapsed = 0;
			for(Long l : lastElapsedList) {
				long elapsed = l.longValue();
				totalElapsed += elapsed;
			}
			return totalElapsed / lastElapsedList.size();
		}
	}	
	
	/*
	 * Method creates a new session ID.
	 */
	private String generateSessionId(Hashtable<String, Object> auditInfo) {
		// Prepare a description for using for identification of the request supported 
		// by this session for inclusion in log entries.
		StringBuffer sessionId = new StringBuffer();
		String purpose = (String) auditInfo.get("purpose");
		String sendingFacility = (String) auditInfo.get("sendingFacility");
		String msgCtrlId = (String) auditInfo.get("originalMessageControlId");
		long startTime = (Long) auditInfo.get("startTime");
		long completeTime = (Long) auditInfo.get("completionTime");
		
		sessionId.append(null == purpose ? "" : purpose);
		if(null != sendingFacility || null != msgCtrlId) {
			sessionId.append("[").append(
				null == sendingFacility ? "" : sendingFacility).append(   	// Sending Facility
				null == msgCtrlId ? "" : msgCtrlId).append("]");			// Message Control Id
		}
		sessionId.append(startTime + completeTime);

		return sessionId.toString();		
	}
}
