/*
 * Returns services by key, creating each one on first request and caching it in an in-memory map.
 * Creation reads a factory class name and a list of properties from PropertyMgr. The factory class
 * is instantiated and passed those properties to build the service. Services passed to
 * getInstance(Map) are placed in the same map, so find returns them without consulting the
 * properties.
 */
package gov.va.med.hds.hdr.transformer.service;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.va.med.hds.hdr.service.ServiceFactory;
import gov.va.med.hds.hdr.service.ServiceRegistry;
import gov.va.med.hds.hdr.service.ServiceUnavailableException;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Service registry implementation that looks up service factory 
 * information from a properties manager.
 * 
 * @see gov.va.med.hds.hdr.service.ServiceRegistry
 * @see gov.ixlavia.common.properties.PropertyMgr
 */
public class PropertyMgrServiceRegistry implements ServiceRegistry
{
	private static final String XP_SERVICE = "ServiceRegistry/service[@name='NAME']/@factory";
	private static final String XP_PROPERTIES = "ServiceRegistry/service[@name='NAME']/property";
	
	// Singleton instance
	private static final PropertyMgrServiceRegistry INSTANCE = new PropertyMgrServiceRegistry();
	private static PropertyMgr pm = PropertyMgr.getInstance();
	
	private Map<String,Object> serviceMap = new Hashtable<String,Object>();

	private PropertyMgrServiceRegistry() {}
	
	/**
	 * getInstance
	 * 
	 * @return ServiceRegistry
	 */
	public static ServiceRegistry getInstance()
	{
		return INSTANCE;
	}

	/**
	 * getInstance
	 * 
	 * @param serviceMap Map<String,Object>
	 * @return ServiceRegistry
	 */
	public static ServiceRegistry getInstance(Map<String,Object> serviceMap)
	{
		// Preloaded entries are added to the shared singleton, and they take precedence because
		// find checks the map first.
		INSTANCE.serviceMap.putAll(serviceMap);
		return getInstance();
	}
	
	/**
	 * find
	 * 
	 * @param key String
	 * @return Object
	 * @throws ServiceUnavailableException
	 */
	public synchronized Object find(String key) throws ServiceUnavailableException
	{
		// Because find is synchronized, two threads asking for the same missing key cannot both
		// build the service.
		Object service = this.serviceMap.get(key);
		
		if (service == null)
		{
			try
			{				
				String factoryClassName = pm.getProperty(XP_SERVICE.replaceFirst("NAME",key)).getValue();				
				// The factory class needs a public no-argument constructor and must implement
				// ServiceFactory, or creation fails below.
				ServiceFactory factory = (ServiceFactory) (Class.forName(factoryClassName)).newInstance();

				Properties props = new Properties();
				PropertyElement[] pe = pm.getProperties(XP_PROPERTIES.replaceFirst("NAME",key));
				
				for (int j = 0; j < pe.length; j++)
				{
					String value = pe[j].getAttribute("value");
					// A non-empty value attribute is stored as a string; otherwise the element's
					// child properties are stored under that name.
					props.put(pe[j].getAttribute("name"), ((null != value) && (0 != value.length())) ? value : pe[j].getChildProperties());
				}
							
				service = factory.createService(props);
				
				// The service is cached only after creation succeeds; any failure throws before
				// this point, so the next call retries.
				this.serviceMap.put(key,service);
			}
			catch( Exception e )
			{
				// Any failure, including a missing factory property or a bad class name, is
				// reported as ServiceUnavailableException with the cause attached.
				throw new ServiceUnavailableException("An error was encountered while creating the service object.",e);
			}
		}
		return service;
	}
}
