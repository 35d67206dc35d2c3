package gov.ixlavia.transformer.systemcontrol;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.va.med.hds.hdr.common.datasource.DataSourceManager;

import java.sql.SQLException;

/**
 * This class maintains references to critical support components that the
 * server needs to operate
 **/

public class SupportComponents {

   // Identifiers for different application types
   public static final String APP_TYPE_ADMINSERVER       = "admin_server";
   public static final String APP_TYPE_MSGHANDLER        = "loghandler";
   public static final String APP_TYPE_TRANSFORMER       = "transformer";

   // The default application ID to use if none is specified
   public static final String DEFAULT_APP_ID = "tfmr_all_1";

   protected static final String STARTING_DOMAIN_ELEMENT = "domain_to_start";


   // This is the main PropertyMgr for this entire application
   private PropertyMgr main_pm;

   private static final String PROPERTY_ROOT = "//properties/node";
   private static final String DOMAIN_ELEMENT = "domain";


   public SupportComponents() throws Exception {
       // if no file provided, then use the one in the classpath
       this("fhie_properties.xml", APP_TYPE_TRANSFORMER, DEFAULT_APP_ID);
   }

    /**
     * Use this constructor with no_init set to true to skip the
     * initialization of properties and logging entirely.
     **/
    public SupportComponents(boolean no_init) throws Exception {
        // With no_init true, no property managers are registered and main_pm stays null.
        if (no_init == false) {
            // if no file provided, then use the one in the classpath
            initProperties("fhie_properties.xml", APP_TYPE_TRANSFORMER, DEFAULT_APP_ID);
            init();
        }
    }

   public SupportComponents(String filename, String app_type) throws Exception {
       initProperties(filename, app_type, DEFAULT_APP_ID);
       init();
   }

   public SupportComponents(String filename, String app_type, String app_id) throws Exception {
       initProperties(filename, app_type, app_id);
       init();
   }

   /**
    * This constructor never runs init() and installs the given data source manager instead, so it
    * declares no checked exception.
    */
   public SupportComponents(String fileName, String applicaitonType, String applicationId, DataSourceManager dataSourceManager) {
      initProperties(fileName, applicaitonType, applicationId);
      DataSourceManager.setDataSourceManager(dataSourceManager);
   }

   public SupportComponents(String filename, String app_type, String app_id, boolean init) throws Exception {
       initProperties(filename, app_type, app_id);
       if (init) {
            init();
       }
   }

   // Initialize the logging of the application
   // Throws if exceptions occur
    public void init () throws Exception {
       try {
           // initialize the default logging infrastructure
           initLogging();
           DataSourceManager.setDataSourceManager(new DataSourceManager());
       } catch (SQLException sqle) {
           // The SQLException becomes a plain Exception that keeps its message and vendor error
           // code.
           throw new Exception("Cannot initialize database connections: " +
               sqle.getLocalizedMessage() + "(" + sqle.getErrorCode() + ")");
       }
   }


  /**
   * Create and load the correct property information
   **/
    public void initProperties (String propFileName, String app_type, String app_id) {

        // The main PropertyMgr for the whole properties file
        main_pm = new PropertyMgr(propFileName, PROPERTY_ROOT);
        // Registered under "default"; later calls to initProperties replace whatever was
        // registered under the same keys.
        PropertyMgr.addManager("default", main_pm);

        PropertyMgr app_pm = null;
        // If either app_type or app_id is null, neither the application manager nor any domain
        // manager is registered.
        if (app_type != null && app_id != null) {
            // The next PropertyMgr reads properties for a specific application
            // as determined by the application type and id
            String appRoot = PROPERTY_ROOT+"/"+app_type+main_pm.createAttrSelector("id",app_id);
            // The root selects the app_type element under //properties/node whose id attribute
            // equals app_id. For example, type "transformer" and id "tfmr_all_1" give
            // //properties/node/transformer followed by the id selector.
            app_pm = new PropertyMgr(propFileName, appRoot.toString());
            PropertyMgr.addManager("app_node_key", app_pm);
        }

        // The next PropertyMgrs pull in the settings for each configuration based on domain
    	if (app_pm != null) {
    		// Registers one manager per domain named in the app node's domain_to_start elements,
    		// keyed by the domain name itself. ServiceManager later looks it up by that name.
    		String[] dmns = getDomainList(app_pm);
    		for (int i=0;  i<dmns.length;  i++) {
    			StringBuffer buf = new StringBuffer(PROPERTY_ROOT);
    			buf.append("/").append(DOMAIN_ELEMENT);
    			buf.append(main_pm.createAttrSelector("id",dmns[i]));
    			PropertyMgr pm2 = new PropertyMgr(propFileName, buf.toString());
    			PropertyMgr.addManager(dmns[i], pm2);
    		}
    	}

    }

   
    // Looks up the application node property manager
   public void initLogging() throws Exception {
      // Other classes look the manager up by the "app_node_key" string, so it must match the key
      // used in initProperties.
      PropertyMgr app_pm = PropertyMgr.getInstance ("app_node_key");
   }


	/**
	 * 
	 * @param app_pm The application node property manager
	 * @return The list of domains which should be started from this application
	 * node property manager
	 */
	public String[] getDomainList (PropertyMgr app_pm) {
		// Domains come back in the order of the returned elements, which sets the order in which
		// services start.
		PropertyElement[] pe = app_pm.getProperties(STARTING_DOMAIN_ELEMENT);
		String[] domains = new String[pe.length];
		for (int i=0;  i<pe.length;  i++) {
			domains[i] = pe[i].getValue();
		}
		return domains;
	}


}
