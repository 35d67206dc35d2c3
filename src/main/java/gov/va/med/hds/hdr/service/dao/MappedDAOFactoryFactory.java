/*
 * Builds DAO factories from configuration and hands them out by key. createService treats each
 * property name as a key and its value as a factory class name, creates that class by reflection,
 * and records it in a static map. getFactory later reads that map.
 */
package gov.va.med.hds.hdr.service.dao;

import gov.va.med.hds.hdr.service.Service;
import gov.va.med.hds.hdr.service.ServiceException;
import gov.va.med.hds.hdr.service.ServiceFactory;
import gov.va.med.hds.hdr.service.ServiceUnavailableException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class MappedDAOFactoryFactory
implements ServiceFactory, Service
{
	// Singleton.
	private static MappedDAOFactoryFactory instance = null;

	/**
	 * Static, so every instance shares the same entries; Hashtable is synchronized but rejects
	 * null keys.
	 */
	private static Map<String, DAOFactory> templateToDAOFactoryMap =
		new Hashtable<String, DAOFactory>();

	public Service createService(Properties properties)
	throws ServiceException
	{
		DAOFactory factory = null;
		Enumeration e = properties.keys();

		while (e.hasMoreElements())
		{
			String name = (String) e.nextElement();
			String className = properties.getProperty(name);

			try
			{
				factory = (DAOFactory) Class.
				forName(className).newInstance();
			}
			catch (Exception e1)
			{
				// The first class that fails stops the loop, and the factories created before it
				// stay in the map.
				throw new DAOFactoryCreationException(
						"An error occurred while creating the DAO factory of type: \n"
						+ className + ".", e1);
			}

			// Save the DAO factory to the map.
			templateToDAOFactoryMap.put(name, factory);
		}
		// Returns itself as the service; a later call overwrites entries that have the same key.
		return this;
	}

	public DAOFactory getFactory(String key)
	throws ServiceUnavailableException
	{
		// A null key is looked up as the empty key.
		key = key == null ? "" : key;

		// Hashtable.get throws on a null key, hence the mapping above; an unknown key raises
		// ServiceUnavailableException rather than returning null.
		DAOFactory factory =
			templateToDAOFactoryMap.get(key);

		if (factory != null) {
			return factory;
		}
		else {
			throw new ServiceUnavailableException(
					"There is no DAO factory associated with the key '"
					+ key + "' in the map.");
		}
	}
}
