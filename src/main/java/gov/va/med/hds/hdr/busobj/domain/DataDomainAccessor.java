package gov.va.med.hds.hdr.busobj.domain;

/**
 * The DataDomainAccessor provides an API for all data domains.
 *  
 */
public interface DataDomainAccessor 
{
	/**
	 * Returns the name of the data domain.
	 * @return String
	 */
	public String getName();
	
	/**
	 * Sets the name of the data domain
	 * @param name
	 */
	public void setName( String name );
	
	/**
	 * Returns the parent data domain, if there is no parent data domain, null
	 * is returned.
	 * @return
	 */
	public DataDomain getParent();
	
	/**
	 * Sets the parent data
	 * @param parent
	 */
	public void setParent( DataDomain parent );
	
	/**
	 * Returns any child domains for the current data domain.
	 * @return
	 */
	public DataDomain[] getChildren();
	
	/**
	 * Adds a child domain to the current parent domain.
	 */
	public void addChild( DataDomain domain );
}
