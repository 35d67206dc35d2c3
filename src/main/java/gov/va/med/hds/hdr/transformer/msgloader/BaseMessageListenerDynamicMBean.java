/*
 * Exposes the static, JVM-wide counters of BaseMessageListener as a dynamic MBean with five
 * read-only attributes and one reset operation. The constructor binds each enum constant to the
 * matching public static getter of the host class by reflection, then builds the MBeanInfo from
 * those methods. getAttribute and invoke call the static methods directly, switching on the enum
 * constant named in the request.
 */
package gov.va.med.hds.hdr.transformer.msgloader;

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

public class BaseMessageListenerDynamicMBean extends AbstractDynamicMBean {
	/**
	 * The constant names double as the JMX attribute names, so renaming one changes what clients
	 * must ask for.
	 */
	private enum Attributes implements MBeanMethodEnum {
		msgsDQd, succeeded, failed, lastTime, avgElapsed;
		/**
		 * The bound method is stored on the enum constant, so every instance of this MBean shares
		 * it, and a later constructor simply overwrites it.
		 */
		private Method method;
		public Method getMethod() {return method;}
		public void setMethod(Method method) {this.method = method; }
	}
	
	enum Operations implements MBeanMethodEnum {
		resetGlobalStats;
		private Method method;
		public Method getMethod() {return method;}
		public void setMethod(Method method) {this.method = method; }
	}

	public BaseMessageListenerDynamicMBean() throws Exception {
		super(BaseMessageListener.class, Attributes.values(), Operations.values());
		// All methods must be bound before buildDynamicMBeanInfo runs, since it reads them through
		// getMethod.
		Attributes.msgsDQd.setMethod(hostClass.getMethod("getGlobalMsgsDQd", (Class<?>[])null));
		Attributes.succeeded.setMethod(hostClass.getMethod("getGlobalSuccessful", (Class<?>[])null));
		Attributes.failed.setMethod(hostClass.getMethod("getGlobalFailed", (Class<?>[])null));
		Attributes.avgElapsed.setMethod(hostClass.getMethod("getGlobalAverageElapsed", (Class<?>[])null));
		Attributes.lastTime.setMethod(hostClass.getMethod("getGlobalLastTime", (Class<?>[])null));
		Operations.resetGlobalStats.setMethod(hostClass.getMethod("resetGlobalStats", (Class<?>[])null));
		buildDynamicMBeanInfo();
	}

  	
	@Override
	protected void buildDynamicMBeanInfo() {
		try {
			// Passing null as the setter makes each attribute read-only in the metadata.
			mBeanInfo = new MBeanInfo(hostClass.getSimpleName(), "JMS Listener",
				new MBeanAttributeInfo[] {
					new MBeanAttributeInfo(Attributes.msgsDQd.name(), "Total messages dequeued.", Attributes.msgsDQd.getMethod(), null),
					new MBeanAttributeInfo(Attributes.succeeded.name(), "Total successful messages.", Attributes.succeeded.getMethod(), null),
					new MBeanAttributeInfo(Attributes.failed.name(), "Total failed messages.", Attributes.failed.getMethod(), null),
					new MBeanAttributeInfo(Attributes.lastTime.name(), "Last time dequeue occurred.", Attributes.lastTime.getMethod(), null),
					new MBeanAttributeInfo(Attributes.avgElapsed.name(), "Average time to process.", Attributes.avgElapsed.getMethod(), null)
				},
				(MBeanConstructorInfo[])null,
				new MBeanOperationInfo[] {
						new MBeanOperationInfo(Operations.resetGlobalStats.name(), Operations.resetGlobalStats.getMethod())
				},
				(MBeanNotificationInfo[])null
			);
		} catch (Exception e) {
			// ignored; the MBean info is left unset
		}
	}

	@Override
	public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException	{
				
		// Values come from the global statistics, not from any one listener's per-instance
		// counters.
		switch (Attributes.valueOf(attribute)) {
			case msgsDQd:
				return BaseMessageListener.getGlobalMsgsDQd();
			case succeeded:
				return BaseMessageListener.getGlobalSuccessful();
			case failed:
				return BaseMessageListener.getGlobalFailed();
			case lastTime:
				return BaseMessageListener.getGlobalLastTime();
			case avgElapsed:
				return BaseMessageListener.getGlobalAverageElapsed();
			default:
				return new AttributeNotFoundException(attribute);
		}
	}

	
	@Override
	public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
		// The reset takes no parameters, so params and signature are ignored, and success is
		// reported by returning void.class.
		switch (Operations.valueOf(actionName)) {

			case resetGlobalStats:
				BaseMessageListener.resetGlobalStats();
				return void.class;

			default:
				throw new MBeanException(new Exception("Unsupported operation:" + actionName));
		}
	}
}
