package gov.va.med.hds.hdr.transformer.service;

import gov.va.med.hds.hdr.service.ServiceRegistry;
import gov.va.med.hds.hdr.service.ServiceUnavailableException;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring-based implementation of a service registry. The service registry
 * acts as a context which interacts with the Spring framework to obtain
 * Spring-related information about the context in which we are running.
 * 
 * @see gov.va.med.hds.hdr.service.ServiceRegistry
 */
public class SpringContextAwareServiceRegistry implements ServiceRegistry, ApplicationContextAware
{
	// Singleton instance
	private static final ServiceRegistry INSTANCE;
	
	static
	{
		INSTANCE = new SpringContextAwareServiceRegistry();
	}
	
	private SpringContextAwareServiceRegistry() {}

	/**
	 * getInstance
	 * 
	 * @return ServiceRegistry
	 */
	private static ServiceRegistry getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Set by Spring through setApplicationContext. find throws NullPointerException until then.
	 */
	private ApplicationContext applicationContext;
	/**
	 * find
	 * 
	 * @param key String
	 * @return Object
	 * @throws ServiceUnavailableException
	 */
	public Object find(String key) throws ServiceUnavailableException
	{
		// The key is a bean name. An unknown name throws Spring's BeansException rather than
		// ServiceUnavailableException.
		return this.applicationContext.getBean(key);
	}

	/* (non-Javadoc)
	 * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework.context.ApplicationContext)
	 */
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
	{
		this.applicationContext = applicationContext;
	}
}
