package gov.va.med.hds.hdr.service.dao.hibernate;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.service.dao.DataAccessException;

import java.io.File;
import java.util.Properties;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * HibernateConfigure
 *
 */

public class HibernateConfigure extends Configuration
{
    /**
     * Singleton state. configureDAO fills both fields on its first successful run and leaves them untouched
     * afterwards.
     */
    private static HibernateConfigure instance = null;
    private static SessionFactory sessions = null;

    private static PropertyMgr pm = PropertyMgr.getInstance();

	/**
	* Cannot create class directly, use configureDAO to create instance.
	*/
    private HibernateConfigure() throws DataAccessException {}

	/**
	* Get instance of singleton.
	*/
    public static final HibernateConfigure getInstance()
    throws Exception {
        configureDAO();
        return instance;
    }

	/**
	* Set the hibernate properties by using a property manager to load the
	* properties from a configuration.
	*/
    public static synchronized void configureDAO()
    throws Exception
    {
		// Only the first successful call configures; once instance is set, later calls return immediately.
		if (instance == null)
    	{
            HibernateConfigure created = new HibernateConfigure();
            sessions = null;

            // Find the property that has the hibernate configuration information.
            PropertyElement hibernatePropertyLocator =
                pm.getProperty("objectpersist/hibernate-configuration/session-factory");

            // Copy properties in the hibernate session factory and pass
            // it to the session factory as a Config File.
            // (This would allow similar behavior as hibernate.cfg.xml)
            PropertyElement[] hibernateProperties =
                hibernatePropertyLocator.getChildProperties();
            hibernatePropertyLocator.getAttribute("name");

            // Each child element contributes one name/value pair; a repeated name keeps the last
            // value set.
            Properties hbrntProperties = new Properties();
            for (int i=0; i < hibernateProperties.length; i++)
            {
                hbrntProperties.setProperty(
					hibernateProperties[i].getAttribute("name"),
					hibernateProperties[i].getAttribute("value"));
            }

			// Create Configuration and add module hibernate
			// mapping files.  Set the system properties as the
			// Configuration Properties and then add the
			// hibernate properties from the property manager.
			// Build the session factory from the configuration
			// object.
            try
            {
				// Build the session factory using the hbm.xml files in the lab directory.
				Configuration cfg = new Configuration();
                // A relative path, so it is resolved against the process working directory.
                cfg.addDirectory(new File("gov/va/med/hds/hdr/busobj/vhim/lab"));
				// Order matters: system properties go in first, then addProperties lets configured
				// values override any key they share.
				cfg.setProperties(System.getProperties());
                cfg.addProperties(hbrntProperties);
				sessions = cfg.buildSessionFactory();
				instance = created;
            }
            catch(Exception ex)
            {
                IMSException.getIMSException("Error writing data object to " +
                    "HL7 message log table.", ex);
                // Any build failure is rethrown as a plain Exception that keeps the cause.
                throw new Exception("Configuation set failed", ex);
            }
    	}
    }

    /**
     * Returns null until a session factory has been built successfully.
     */
    public SessionFactory getSessionFactory() {
        return sessions;
    }
}
