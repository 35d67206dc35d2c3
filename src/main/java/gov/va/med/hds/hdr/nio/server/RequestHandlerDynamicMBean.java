/*
 * Exposes a RequestHandler's processing statistics over JMX as a dynamic MBean with seven
 * read-only attributes and one resetStats operation. The constructor looks up a public no-argument
 * method on the host class for each attribute and the operation, and stores each Method in the
 * matching enum constant. It then builds the MBeanInfo from those stored methods, so every lookup
 * must finish first. Attribute reads and operation calls are dispatched by switching on the enum
 * constant whose name equals the requested JMX name, then calling the handler directly.
 */
package gov.va.med.hds.hdr.nio.server;

import gov.va.med.hds.hdr.manage.mbean.AbstractDynamicMBean;
import gov.va.med.hds.hdr.manage.mbean.MBeanMethodEnum;

import java.lang.reflect.Method;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ReflectionException;

/**
 * MBean interface for rpc request handler class.
 */
public class RequestHandlerDynamicMBean extends AbstractDynamicMBean {

	/** Reference to host class handling MBean requests. */
	private final RequestHandler requestHanedler;

	/**
	 * Each constant's name is the JMX attribute name, and getAttribute maps a requested name to a
	 * constant with valueOf, so renaming a constant renames the attribute clients see.
	 */
	private enum Attributes implements MBeanMethodEnum {
		requestsHandled, rollingAverage, lastTime, lastTimeStamp, lastElapsed, lastHundred, lastRequest;

		// store reflected method refs using this.
		private Method method;

		/*
		 * (non-Javadoc)
		 * 
		 * @see gov.va.med.hds.hdr.manage.mbean.MBeanMethodEnum#setMethod(java.lang.reflect.Method)
		 */
		public void setMethod(Method method) {
			// Enum constants are single JVM-wide instances, so this reference is shared: every new
			// RequestHandlerDynamicMBean overwrites it with the method found on its own host
			// class.
			this.method = method;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see gov.va.med.hds.hdr.manage.mbean.MBeanMethodEnum#getMethod()
		 */
		public Method getMethod() {
			return this.method;
		}
	}

	/**
	 * Names the operations clients may invoke; invoke maps the requested operation name to a
	 * constant with valueOf.
	 */
	private enum Operations implements MBeanMethodEnum {
		resetStats;

		// store reflected method refs using this.
		private Method method;

		/*
		 * (non-Javadoc)
		 * 
		 * @see gov.va.med.hds.hdr.manage.mbean.MBeanMethodEnum#setMethod(java.lang.reflect.Method)
		 */
		public void setMethod(Method method) {
			this.method = method;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see gov.va.med.hds.hdr.manage.mbean.MBeanMethodEnum#getMethod()
		 */
		public Method getMethod() {
			return this.method;
		}
	}

	/**
	 * Initializes MBean.
	 * 
	 * @param host
	 *            Bean host.
	 * @throws Exception
	 *             If initialization error occurs.
	 */
	public RequestHandlerDynamicMBean(RequestHandler host) throws Exception {
		super(host, Attributes.values(), Operations.values());
		this.requestHanedler = host;
		// A null parameter array asks getMethod for a public method with no parameters; if the
		// host class lacks one, NoSuchMethodException leaves the constructor through its throws
		// clause.
		Attributes.requestsHandled.setMethod(hostClass.getMethod("getRequestsHandled", (Class[]) null));
		Attributes.rollingAverage.setMethod(hostClass.getMethod("getRollingAverage", (Class[]) null));
		Attributes.lastTimeStamp.setMethod(hostClass.getMethod("getLastTimeStamp", (Class[]) null));
		Attributes.lastTime.setMethod(hostClass.getMethod("getLastTime", (Class[]) null));
		Attributes.lastElapsed.setMethod(hostClass.getMethod("getLastElapsed", (Class[]) null));
		Attributes.lastHundred.setMethod(hostClass.getMethod("getLastHundred", (Class[]) null));
		Attributes.lastRequest.setMethod(hostClass.getMethod("getLastRequest", (Class[]) null));

		// The operation's method name is taken from the constant itself, so the constant must
		// match the host method name exactly.
		Operations.resetStats.setMethod(hostClass.getMethod(Operations.resetStats.name(), (Class[]) null));

		// Must come after every setMethod call, because the attribute and operation descriptors
		// are built from the stored Method references.
		buildDynamicMBeanInfo();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.management.DynamicMBean#getAttribute(java.lang.String)
	 */
	public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
		// A name matching no constant makes valueOf throw IllegalArgumentException, and a null
		// name throws NullPointerException, before any case is chosen.
		switch (Attributes.valueOf(attribute)) {
		case requestsHandled:
			return requestHanedler.getRequestsHandled();

		case rollingAverage:
			return requestHanedler.getRollingAverage();

		case lastTimeStamp:
			return requestHanedler.getLastTimeStamp();

		case lastTime:
			return requestHanedler.getLastTime();

		case lastElapsed:
			return this.requestHanedler.getLastElapsed();

		case lastRequest:
			return requestHanedler.getLastRequest();

		case lastHundred:
			return requestHanedler.getLastHundred();

		default:
			throw new AttributeNotFoundException(attribute);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.management.DynamicMBean#getMBeanInfo()
	 */
	public MBeanInfo getMBeanInfo() {
		return mBeanInfo;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.management.DynamicMBean#invoke(java.lang.String, java.lang.Object[], java.lang.String[])
	 */
	public Object invoke(String operationName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
		switch (Operations.valueOf(operationName)) {

		case resetStats:
			requestHanedler.resetStats();
			// params and signature are not consulted because resetStats takes no arguments, and
			// void.class is returned as the result.
			return void.class;
		default:
			throw new MBeanException(new Exception("Unsupported operation: " + operationName));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see gov.va.med.hds.hdr.manage.mbean.AbstractDynamicMBean#buildDynamicMBeanInfo()
	 */
	protected void buildDynamicMBeanInfo() {
		try {
			// Each attribute gets its getter and a null setter, which JMX reports as readable but
			// not writable; the operation descriptor is derived from the reflected resetStats
			// method.
			this.mBeanInfo = new MBeanInfo("OracleJMSListener", "Oracle JMS Listener", new MBeanAttributeInfo[] {
					new MBeanAttributeInfo(Attributes.requestsHandled.name(), "Total requests processed", Attributes.requestsHandled.getMethod(), null),
					new MBeanAttributeInfo(Attributes.rollingAverage.name(), "Average time to process", Attributes.rollingAverage.getMethod(), null),
					new MBeanAttributeInfo(Attributes.lastElapsed.name(), "Last elapsed time to process", Attributes.lastElapsed.getMethod(), null),
					new MBeanAttributeInfo(Attributes.lastTimeStamp.name(), "Last time message processed in msecs", Attributes.lastTimeStamp.getMethod(),
							null),
					new MBeanAttributeInfo(Attributes.lastTime.name(), "Last time message processed", Attributes.lastTime.getMethod(), null),
					new MBeanAttributeInfo(Attributes.lastHundred.name(), "Last hundred requests", Attributes.lastHundred.getMethod(), null),
					new MBeanAttributeInfo(Attributes.lastRequest.name(), "Last handled request", Attributes.lastRequest.getMethod(), null) },
					(MBeanConstructorInfo[]) null, new MBeanOperationInfo[] {
							new MBeanOperationInfo(Operations.resetStats.name(), Operations.resetStats.getMethod()) }, (MBeanNotificationInfo[]) null);
		}
		catch (Exception ex) {
		}
	}
}
