/*
 * Builds a QueueLocator from a configuration element. Each child property with a non-empty key and
 * value becomes an entry in a Properties object. The element's "class" attribute names the
 * implementation, which is loaded by reflection and given those properties through its
 * one-argument Properties constructor. Any failure surfaces as a QueueLocatorException.
 */
package gov.va.med.hds.hdr.transformer.jms;

import gov.ixlavia.common.properties.PropertyElement;

import java.lang.reflect.Constructor;
import java.util.Properties;

public class QueueLocatorFactory {
	
	private static final String ATTR_CLASS = "class";
	private static final String ATTR_KEY = "key";
	private static final String ATTR_VALUE = "value";
	
	
	private QueueLocatorFactory() {
	}

	public static final QueueLocator createInstance(PropertyElement queueLocatorElement) 
		throws QueueLocatorException {

		QueueLocator queueLocator = null;

		String generalMessage = "Error creating Queue Locator.";
		
		Properties env = new Properties();
		
		// A null element yields no properties here and then fails below, because no class name can
		// be read from it.
		PropertyElement qlProps[] = (queueLocatorElement != null)
			? queueLocatorElement.getChildProperties() : new PropertyElement[0];
		for (int i = 0; i < qlProps.length; i++) {
			String key = qlProps[i].getAttribute(ATTR_KEY);
			String value = qlProps[i].getAttribute(ATTR_VALUE);
			if ((key != null && ! "".equals(key)) && (value != null && ! "".equals(value))) {
				env.put(key, value);
			}
	    }
		
		try {
			if (queueLocatorElement != null) {
				String clazz = queueLocatorElement.getAttribute(ATTR_CLASS);

				if (clazz != null && ! "".equals(clazz)) {					
					//Create the Constructor
					Constructor constructor = Class.forName(clazz).getConstructor(new Class[] {Properties.class});

					//Invoke the Constructor that takes the properties as an argument.
					queueLocator = (QueueLocator) constructor.newInstance(new Object[] {env});
				}
			} 
			if (queueLocator == null) {
				throw new QueueLocatorException("QueueLocator concrete class not defined properly in configuration file.");
			}

		} 
		catch (QueueLocatorException qle) {
			// Rethrown as is, so the configuration message is not wrapped again by the general
			// handler below.
			throw qle;
		}
		catch (Exception e) {
			throw new QueueLocatorException("An error was encountered while creating queue locator.", e);
		}

		return queueLocator;
	}
}
