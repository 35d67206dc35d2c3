package gov.va.med.hds.hdr.nio.server;

import java.lang.reflect.Constructor;

import org.apache.commons.pool.BasePoolableObjectFactory;

/**
 * A factory to create new RequestHandler objects for use in an 
 * apache objectPool implementation.
 */
public class PoolableRequestHandlerObjectFactory extends BasePoolableObjectFactory {

	private Server server;
	private Class requestHandlerClass;	// Client specific request handler class.
	private Class requestBrokerClass;	// Client specifc request broker class.

	public PoolableRequestHandlerObjectFactory(Server server, Class requestHandlerClass, 
			Class requestBrokerClass) {
		this.server = server;
		this.requestHandlerClass = requestHandlerClass;
		this.requestBrokerClass = requestBrokerClass;
	}

	/**
	 * Creates and starts a RequestHandler instance.
	 */
	@Override
	public Object makeObject() throws Exception {
		Constructor constructor = requestHandlerClass.getConstructor(
				new Class[]{Server.class, Class.class});
		RequestHandler rh = (RequestHandler) constructor.newInstance(new Object[]{server, requestBrokerClass});
		rh.start();
		return rh;
	}

	/**
	 * Destroys a handler by interrupting its thread.
	 */
	@Override
	public void destroyObject(Object obj) throws Exception {
		RequestHandler rh = (RequestHandler) obj;
		rh.interrupt();
		super.destroyObject(obj);
	}


}
