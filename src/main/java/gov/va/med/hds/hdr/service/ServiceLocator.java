/*
 * Gives callers one process-wide entry point to system services by looking them up by key in a
 * ServiceRegistry and casting each result to the expected service type. The registry is chosen
 * once, when the class loads, from a configured class name, with PropertyMgrServiceRegistry as the
 * fallback. Every getter delegates to that registry's find, so a wrong type under a key surfaces
 * as a ClassCastException. DAO lookups also unwrap a MappedDAOFactoryFactory, and IMS sessions are
 * obtained through a registered factory.
 */
package gov.va.med.hds.hdr.service;

import gov.ixlavia.common.properties.PropertyMgr;
import gov.va.med.hds.hdr.service.dao.DAOFactory;
import gov.va.med.hds.hdr.service.dao.MappedDAOFactoryFactory;
import gov.va.med.hds.hdr.service.hl7.HL7Service;
import gov.va.med.hds.hdr.service.mpi.MasterPatientIndex;
import gov.va.med.hds.hdr.service.queryaccess.ClinicalQueryAccess;
import gov.va.med.hds.hdr.service.rules.RulesEngine;
import gov.va.med.hds.hdr.service.session.ImsSession;
import gov.va.med.hds.hdr.service.session.ImsSessionFactory;
import gov.va.med.hds.hdr.transformer.service.PropertyMgrServiceRegistry;

import java.lang.reflect.Method;

import org.springframework.jms.core.JmsTemplate;

/**
 * A service locator provides HDR clients a single object to access system-level services.
 */
public class ServiceLocator {

	private static final String XP_REGCLASS = "transformer/serviceLocator/@registryClass";
	
	/**
	 * Eagerly built singleton, so the constructor and its registry choice run exactly once, at
	 * class initialisation.
	 */
	private static ServiceLocator instance = new ServiceLocator();
	
	/**
	 * Assigned only by the constructor; every lookup goes through this registry.
	 */
	ServiceRegistry registry = null;
	
	private ServiceLocator() {
		// initialize the service locator based on specified service locator
		PropertyMgr pm = PropertyMgr.getInstance();
		String clazz = pm.getProperty(XP_REGCLASS).getValue(); 
		if (clazz == null || clazz.length() == 0) {
			//make sure there is something here
			registry = PropertyMgrServiceRegistry.getInstance();
		}
		
		// Reflection failures, such as an unknown class, a missing static getInstance or a result
		// that is not a ServiceRegistry, land in the catch and fall back to the PropertyMgr
		// registry. A null or empty class name also ends there.
		try {
			// dynamically call the specified registry class
			Method getInstanceMethod = Class.forName(clazz).getMethod("getInstance", (Class[])null);
			registry = (ServiceRegistry) getInstanceMethod.invoke(null, (Object[])null);
		} catch (Exception e) {
			// default to Property Manager Service Registry
			registry = PropertyMgrServiceRegistry.getInstance();
		}
	}
	
	public static ServiceLocator getInstance() {		
		return instance;
	}
		
	public MasterPatientIndex getMPIService() throws ServiceUnavailableException {
		return (MasterPatientIndex)registry.find(ServiceRegistry.KEY_MPI_SERVICE);
	}
	
	public JmsTemplate getJmsTemplate(String jmsTemplateId) throws ServiceUnavailableException {
	    return (JmsTemplate)registry.find(jmsTemplateId);
	}
	
	public ClinicalQueryAccess getClinicalQueryAccessService(String originatingDomain) 
	throws ServiceUnavailableException {
		ClinicalQueryAccess cqa = 
			(ClinicalQueryAccess)registry.find(ServiceRegistry.KEY_QUERYACCESS_SERVICE);
		// The registry returns one shared instance, which keeps the domain per thread.
		cqa.setOriginatingDomain(originatingDomain);
		return cqa;
	}
	
	public DAOFactory getDAOFactory() throws ServiceUnavailableException {
		DAOFactory factory = null;

		// A mapped factory is asked with the empty key, and a plain DAOFactory is returned as it
		// is. A null or any other object from find raises ServiceUnavailableException.
		Object obj = registry.find(ServiceRegistry.KEY_DAO_SERVICE);
		if(obj instanceof MappedDAOFactoryFactory) {
			factory = ((MappedDAOFactoryFactory)obj).getFactory("");
		} else if (obj instanceof DAOFactory) {
			factory = (DAOFactory)obj;
		} else {
			throw new ServiceUnavailableException("There is no DOA factory service configured.");	
		}
		return factory;
	}

	/**
	 * Keyed lookup works only with a mapped factory; a plain DAOFactory registration is rejected
	 * here.
	 */
	public DAOFactory getDAOFactory(String key) throws ServiceUnavailableException {
		Object obj = registry.find(ServiceRegistry.KEY_DAO_SERVICE);
		if(obj instanceof MappedDAOFactoryFactory) {
			return ((MappedDAOFactoryFactory)obj).getFactory(key);
		}else {
			throw new ServiceUnavailableException("The method getDAOFactory(String " +
					"template) requires the configuration of a MappedDAOFactoryFactory " +
					"DAOFactory object.");
		}
	}
	
	
	public RulesEngine getRulesEngine() throws ServiceUnavailableException {
		return (RulesEngine)registry.find(ServiceRegistry.KEY_RULES_ENGINE);
	}

	public HL7Service getHL7Service() throws ServiceUnavailableException {
		return (HL7Service)registry.find(ServiceRegistry.KEY_HL7_SERVICE);
	}
	
	public ImsSession getImsSession() throws ServiceUnavailableException {
	    // The registry holds a session factory rather than a session, so each call asks that
	    // factory for the session it returns.
	    ImsSessionFactory factory = (ImsSessionFactory)registry.find(ServiceRegistry.KEY_IMS_SESSION);
	    return factory.getImsSession();
	}
}
