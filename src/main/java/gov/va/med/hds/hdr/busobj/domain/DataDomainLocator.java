/*
 * Builds a registry of data domains from the "domain" configuration properties the first time
 * getInstance is called, then hands them out by name through locate. The constructor works in two
 * passes: the first creates one object per entry by reflection and stores it under the entry's
 * "id"; the second links those objects as parents and children. Linking waits for the second pass
 * so that an entry can name a child or parent declared later in the configuration.
 */
package gov.va.med.hds.hdr.busobj.domain;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Map;

public class DataDomainLocator 
{
	private static DataDomainLocator instance = null;
	private Map<String, DataDomainAccessor>	dataDomainMap = new Hashtable<String, DataDomainAccessor>();
	
	/**
	 * If locator isn't already initialized, create it
	 * @return
	 * @throws DataDomainLocatorException 
	 */
	public static synchronized DataDomainLocator getInstance() throws DataDomainLocatorException
	{
		// The instance is assigned only after the constructor returns, so a failed setup leaves it
		// null and the next call tries the whole setup again.
		if ( instance == null )
		{
			instance = new DataDomainLocator();
		}
		return instance;
	}
	
	/**
	 * establish all data domains
	 *
	 */
	private DataDomainLocator() throws DataDomainLocatorException
	{	
    	PropertyMgr pm = PropertyMgr.getInstance();
    	PropertyElement[] domains = pm.getProperties( "domain" );

		DataDomainAccessor dataDomain = null;
    	for (int i = 0; i < domains.length; i++) 
    	{
    		String id = domains[i].getAttribute( "id" );
    		String clazz = domains[i].getAttribute( "type" );

    		try 
    		{	    	
    			// The "type" class needs a public constructor that takes one String, and it
    			// receives the entry's id as its name; a missing class, a missing constructor, a
    			// constructor that throws or an object that is not a DataDomainAccessor all abort
    			// setup with an error naming that id.
    			Constructor constructor = Class.forName( clazz ).getConstructor( new Class[] {String.class} );
    			dataDomain = (DataDomainAccessor) constructor.newInstance( new Object[] { id } );
    		} 
    		catch (Exception e) {
    			throw new DataDomainLocatorException(
    					"An error occurred while initializing the DataDomain for the '"
    							+ id + "' domain. "
    							+ "Please check the application configuration and restart "
    							+ "the framework.",
    					e);
    		}
    		
    		// Hashtable rejects null keys, so an entry without an id fails here with a
    		// NullPointerException; a repeated id replaces the object stored earlier.
    		this.dataDomainMap.put( id, dataDomain );
    	}

    	// set up parents and children
    	for (int i = 0; i < domains.length; i++) 
    	{
    		String id = domains[i].getAttribute( "id" );
    		
    		dataDomain = this.dataDomainMap.get( id );
    		
    		// set up children
    		PropertyElement[] childDomains = domains[i].getChildProperties( "child_domain" );
    		for ( int x = 0; x < childDomains.length; x++ )
    		{
    			dataDomain.addChild( 
    					(DataDomain)this.dataDomainMap.get( childDomains[x].getValue() ) );
    		}
    		
    		PropertyElement[] parentDomains = domains[i].getChildProperties( "parent_domain" );
    		for ( int x = 0; x < parentDomains.length; x++ )
    		{
    			dataDomain.setParent(
    					(DataDomain)this.dataDomainMap.get( parentDomains[x].getValue() ) );
    		}
    	}
	}
	
	/**
	 * Locate the proper data domain for the given domain name
	 * @param domainName
	 * @return
	 */
	public DataDomain locate( String domainName )
	{
		// Returns null for an unknown name; the stored object must also implement DataDomain for
		// the cast to succeed.
		return (DataDomain) this.dataDomainMap.get( domainName );
	}
}
