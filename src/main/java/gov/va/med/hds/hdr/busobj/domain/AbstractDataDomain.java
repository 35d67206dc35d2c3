package gov.va.med.hds.hdr.busobj.domain;

import gov.ixlavia.common.logger.ErrorCode;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.common.adapter.AdapterFactory;
import gov.va.med.hds.hdr.common.util.ExceptionList;
import gov.va.med.hds.hdr.transformer.collector.ObservationCollector;
import gov.va.med.hds.hdr.transformer.collector.ObservationCollectorFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base for data domains. It holds the domain name and the parent and child links that
 * DataDomainLocator sets up, and it runs one collection thread per resolved patient identifier.
 */
public abstract class AbstractDataDomain implements DataDomain, DataDomainAccessor
{
	protected String		name	= null;
	protected DataDomain	parent	= null;
	protected List<DataDomain>	children	= new ArrayList<DataDomain>();

	/**
	 * Constructs a new data domain. 
	 * @param name
	 */
	public AbstractDataDomain(String name) 
	{
        if ( name == null ) 
        {
            throw new IllegalArgumentException(
                    "Data domain name must not be null or zero-length." );
        }
        // The name is also passed to the collector factory, so it selects which observation
        // collector this domain gets.
        this.name = name;
	}
	
    /**
     * Performs the data collection of either observations or documents 
     * for subclasses.
     * 
     * @param c {@link Collection} to collect observations or documents in
     * @param id PatientIdentifier to use in data collection
     * @param template Template name to use for the data collection
     * @param rangeStart Beginning of date range to use in the collection
     * @param rangeEnd End of date range to use in the collection
     * @param adapterFactory the appropriate adapter factory to transform the 
     * response from the native format to the requested format
     * @param exceptionList If an exception is thrown, its cause will be 
     * added to this exception list for debugging purposes.
     */
    protected void collect( 
    		final Collection<Object> c, 
    		PatientIdentifier id, 
    		final String template,
    		final String rangeStart,
    		final String rangeEnd,
    		final String requestingFacility,
    		AdapterFactory adapterFactory,
    		final ExceptionList exceptionList )    		
    {
    	// initialize observation collector
    	try
    	{
	        // The collector is created once and shared by every thread below. A failure here or in
	        // resolveIds happens before any thread starts, so it surfaces as the IMSException and
	        // never reaches exceptionList.
	        final ObservationCollector oc = 
	        		ObservationCollectorFactory.getInstance().createObservationCollector( 
	        			this.getName(), template, adapterFactory);
	
	        // retrieve results for logical id
	        final PatientIdentifier[] pids = resolveIds(id);
	        List<Thread> threadList = new ArrayList<Thread>();
	        for ( int i = 0; i < pids.length; i++ ) 
	        {
	        	final PatientIdentifier pid = pids[i];
	            // Each resolved identifier gets its own thread, and all of them write into the
	            // same collection c. An exception in one thread goes into exceptionList and does
	            // not stop the others.
	            Thread t = new Thread( new Runnable() {
	            	public void run() {
	            		try {
	            			oc.getObservations( c, pid, template, rangeStart, rangeEnd, requestingFacility);
	            		} catch ( Exception e ) {
	            			exceptionList.addCause( e );
	            		}
	            	}
	            });
	            threadList.add( t );
	            t.start();
	        }
			// now join on all threads
			int j = threadList.size()-1;
			// Threads are joined newest first. An interrupt while waiting ends the wait, keeps
			// the interrupt flag set and fails the collection without joining the remaining threads.
			while ( j >= 0 && threadList.size() != 0 ) 
			{
				try {
					threadList.get(j).join(); j--;
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new IllegalStateException(
							"Interrupted while waiting for data collection threads.", e);
				}
			}
    	}
        catch( Exception e )
        {
        	// it is either a properties, adapter, or resolveIds exception
        	throw IMSException.getIMSException(e, null, null, 
        			ErrorCode.UNCL_000, new String[]{e.getMessage()});
        }
    }

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.busobj.domain.DataDomainAccessor#addChild(gov.va.med.hds.hdr.busobj.domain.DataDomain)
	 */
	public void addChild(DataDomain domain) 
	{
		this.children.add( domain );
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.busobj.domain.DataDomainAccessor#getChildren()
	 */
	public DataDomain[] getChildren() {
		// A new array is returned, so changing it does not change the child list.
		return this.children.toArray(
				new DataDomain[this.children.size()]);
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.busobj.domain.DataDomainAccessor#getName()
	 */
	public String getName() {
		return this.name;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.busobj.domain.DataDomainAccessor#getParent()
	 */
	public DataDomain getParent() {
		return this.parent;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.busobj.domain.DataDomainAccessor#setName(java.lang.String)
	 */
	public void setName(String name) {
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.busobj.domain.DataDomainAccessor#setParent(gov.va.med.hds.hdr.busobj.domain.DataDomain)
	 */
	public void setParent(DataDomain parent) {
		this.parent = parent;
	}

	/**
	 * @return true if this domain has a parent domain
	 */
	public boolean isChild() {
		if ( parent == null ) { return false; }
		return true;
	}

	/**
	 * @return true if this domain has at least one child domain
	 */
	public boolean isParent() {
		// isParent and isLeafDomain are exact opposites. isChild depends only on the parent link,
		// so a domain can be both a parent and a child.
		if ( this.children.size() > 0 ) { return true; }
		return false;
	}

	/**
	 * @return true if this domain has no child domains
	 */
	public boolean isLeafDomain() {
		if ( this.children.size() == 0 ) { return true; }
		return false;
	}
}
