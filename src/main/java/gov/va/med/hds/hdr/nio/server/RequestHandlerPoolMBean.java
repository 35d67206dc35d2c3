package gov.va.med.hds.hdr.nio.server;

/**
 * Interface to pool MBean for request handler pool.
 */
public interface RequestHandlerPoolMBean {
	
	/** Type name to register MBean with.*/
	public static final String MBEAN_TYPE_NAME = "requestHandlerPool";

	
	// read/write attributes
	
	public int getMaxActive();

	/**
	 * These are implemented only by inherited GenericObjectPool methods, so each signature must
	 * match that class exactly.
	 */
	public void setMaxActive(int maxActive);
	
	public int getMaxIdle();

	public void setMaxIdle(int maxIdle);
	
	public int getMinIdle();

	public void setMinIdle(int minIdle);
	
	// just readable attributes

	public int getNumActive();
	
	public int getNumIdle();
}
