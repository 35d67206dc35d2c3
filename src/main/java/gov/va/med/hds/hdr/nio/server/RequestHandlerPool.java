/*
 * A GenericObjectPool of request handlers that registers itself with MBeanRegistrar under the
 * requestHandlerPool type name during construction, so its pool-size getters and setters can be
 * managed over JMX.
 */
package gov.va.med.hds.hdr.nio.server;

import gov.va.med.hds.hdr.common.util.MBeanRegistrar;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Custom pool for understanding MBean interface for pool state.
 */
public class RequestHandlerPool extends GenericObjectPool implements RequestHandlerPoolMBean {

	public RequestHandlerPool(PoolableObjectFactory poolableObjectFactory, Config config) {
		super(poolableObjectFactory, config);
		MBeanRegistrar.registerMBean(RequestHandlerPoolMBean.MBEAN_TYPE_NAME, this);
	}

}
