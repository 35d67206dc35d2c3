package gov.va.med.hds.hdr.service;

import java.util.Properties;

/**
 * This interface represents a service factory object. Implementations of this should 
 * be broadly bound -- it is up to the implementation to decide how to go about the act
 * of supplying a new service object.
 */
public interface ServiceFactory {

	
	/**
	 * Builds a new service from the given properties; failures surface as ServiceException.
	 */
	Service createService(Properties properties) throws ServiceException;
	
}
