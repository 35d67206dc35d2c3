package gov.va.med.hds.hdr.common.util;

import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

/**
 * This class provides methods needed to register MBeans at runtime.
 * 
 */
public class MBeanRegistrar {
	/**
	 * Every method here uses the JVM's platform MBean server.
	 */
	private static MBeanServer mbeanServer = 
		ManagementFactory.getPlatformMBeanServer();
	
	/**
	 * Registers an MBean under the given ObjectName.
	 *
	 * @param objName ObjectName to register
	 * @param mbean MBean to register
	 */
	public static void registerMBean(ObjectName objName, Object mbean) {
		// If the name is already taken, the call returns quietly: the existing MBean stays and the
		// given one is not registered.
		if (mbeanServer.isRegistered(objName)) {
			return;
		}
		
		try {
			mbeanServer.registerMBean(mbean, objName);	
		} catch (Exception e) {
			// Errors go to IMSException.getIMSException, and its result is discarded. Nothing is
			// rethrown to the caller.
			IMSException.getIMSException("Error registering MBean.", e);
		} 
	}
	
	/**
	 * Create the ObjectName with the given type qualifier and MBean
	 * (using the MBean's package as domain) and register it as an MBean.
	 *
	 * @param type String used as the type property in the ObjectName.
	 * @param mbean MBean to register
	 */
	public static void registerMBean(String type, Object mbean){
		registerMBean(type, mbean, (String[][])null);
	}
	
	/**
	 * Create the ObjectName with the given type qualifiers and MBean
	 * (using the MBean's package as domain) and register it as an MBean.
	 *
	 * @param type String used as the type property in the ObjectName.
	 * @param mbean MBean to register
	 * @param attributes Additional String[][] of the attributes/values to be
	 * assigned to the ObjectName.
	 * @return the created ObjectName, or null if it could not be created
	 */
	public static ObjectName registerMBean(
		String type, Object mbean, String[][] attributes) {
		
		// The return is null only if createObjectName fails. A name is still returned when
		// registration itself fails, because the call above absorbs that error.
		ObjectName objectName = null;
		try {
			objectName = createObjectName(type, mbean, attributes);
	        registerMBean(objectName, mbean);	
		} catch (Exception e) {
			IMSException.getIMSException("Error registering MBean.", e);
		}
		
		return objectName;
	}
	
	/**
	 * Unregister the given MBean, using a ObjectName created with the type.
	 *
	 * @param type String for type property in the ObjectName.
	 * @param mbean MBean to use to create the ObjectName.
	 */
	public static void unregisterMBean(String type, Object mbean){
		unregisterMBean(type, mbean, (String[][])null);
	}
	
	/**
	 * Unregister the given MBean, using a ObjectName created with the type and
	 * attributes.
	 *
	 * @param type String for type property in the ObjectName.
	 * @param mbean MBean to use to create the ObjectName.
	 * @param attributes String[][] of the attribute/value pairs used in the ObjectName.
	 */
	public static void unregisterMBean(
			String type, Object mbean, String[][] attributes){

		try {
			ObjectName objectName = createObjectName(type, mbean, attributes);
			unregisterMBean(objectName);
		} catch (Exception e) {
			IMSException.getIMSException("Error unregistering mbean.", e);
		}
	}
	
	/**
	 * Unregister the MBean with the given ObjectName.
	 *
	 * @param objectName ObjectName to unregister
	 */
	public static void unregisterMBean(ObjectName objectName) {
		try {
			// Unregistering a name that is not registered does nothing.
			if (mbeanServer.isRegistered(objectName)) {
				mbeanServer.unregisterMBean(objectName);
			}
		} catch (Exception e) {
			IMSException.getIMSException("Error unregistering mbean.", e);
		}
	}
	
	/**
	 * Add an NotificationListener to the MBean with type of name.
	 *
	 * @param name String used as the type property in the ObjectName of the MBean.
	 * @param mbean MBean to use to create the ObjectName.
	 * @param listener Listener to add to the MBean.
	 */
	public static void addNotificationListener(String name, Object mbean, NotificationListener listener) {
		addNotificationListener(name, mbean, listener, null);
	}
	
	/**
	 * Add an NotificationListener to the MBean with type of name.
	 *
	 * @param name String used as the type property in the ObjectName of the MBean.
	 * @param mbean MBean to use to create the ObjectName.
	 * @param listener Listener to add to the MBean.
	 * @param filter Filter to use with the listener when getting notifications
	 * from the MBean.
	 */
	public static void addNotificationListener(
			String name, Object mbean, NotificationListener listener,
			NotificationFilter filter) {
		try {
			// The name is built without attributes, so it cannot match an MBean that was
			// registered with attributes. The mbean itself is passed as the handback object.
			ObjectName objectName = createObjectName(name, mbean);
			mbeanServer.addNotificationListener(
				objectName, listener, filter, mbean);
		} catch (Exception e) {
			IMSException.getIMSException("Error adding notification listener.", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Create an ObjectName using the given string as the type qualifier.
	 *
	 * @param type String used as the value of the type property in the
	 * ObjectName.
	 * @param mbean MBean for which the name is created
	 * @return ObjectName with fully qualified name
	 * @throws MalformedObjectNameException
	 */
	public static ObjectName createObjectName(String type, Object mbean)
		throws MalformedObjectNameException {
		return createObjectName(type, mbean, (String[][])null);
	}
	
	/**
	 * Create an ObjectName using the given string as the type qualifier and the
	 * given attributes.
	 *
	 * @param type String used as the value of the type property in the
	 * ObjectName.
	 * @param mbean MBean for which the name is created
	 * @param attributes String[][] of the attribute/value pairs to be used
	 * in the ObjectName.
	 * @return ObjectName with fully qualified name
	 * @throws MalformedObjectNameException
	 */
	public static ObjectName createObjectName(
			String type, Object mbean, String[][] attributes)
		throws MalformedObjectNameException {
		
		int dotIndex = -1;
    	// A null mbean throws NullPointerException here, not MalformedObjectNameException.
    	Class mbeanClass = mbean.getClass();
    	String cls = mbeanClass.getSimpleName();
    	String pckage = "";
    	Package pkg = mbeanClass.getPackage();
    	// getPackage can return null. The domain then becomes "default".
    	if (null != pkg) {
    		pckage = pkg.getName();
    	} else {
    		pckage = "default";
    	}

    	StringBuffer sbObjectName = new StringBuffer(); 
    	sbObjectName.append(pckage).append(":type=");
    	String name = null;
    	// A null type falls back to the class's simple name. For example, class a.b.Foo with type
    	// null and attributes {{"id","1"}} gives "a.b:type=Foo,id=1".
    	if (null != type) {
    		name = type;
    	} else {
    		name = cls;
    	}
    	
     	sbObjectName.append(name);
     	if (null != attributes) {
     		// Each row must hold at least a key and a value. Values are not quoted, so a comma,
     		// equals sign or colon in a value makes the ObjectName constructor throw
     		// MalformedObjectNameException.
     		for (int i = 0; i < attributes.length; i++) {
     	    	sbObjectName.append(",");
     	    	sbObjectName.append(attributes[i][0])
     	    		.append("=").append(attributes[i][1]);
     	    }
     	}
     	return new ObjectName(sbObjectName.toString());
	}
}
