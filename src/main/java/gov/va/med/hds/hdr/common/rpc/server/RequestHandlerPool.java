package gov.va.med.hds.hdr.common.rpc.server;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Custom object pool for RequestHandler objects with specific behavior for
 * object recycling to fit RPCServer needs.
 */
public class RequestHandlerPool extends GenericObjectPool {

    public RequestHandlerPool(PoolableObjectFactory poolableObjectFactory, int maxActive) {
        super(poolableObjectFactory, maxActive);
    }

    /**
     * Clearing the socket first sends the handler back to wait() instead of handling the closed
     * socket again.
     */
    public void returnObject(Object obj) throws Exception {
        // Reset connection to prepare for reuse/close.
        ((RequestHandler) obj).setSocket(null);
        super.returnObject(obj);
    }
}
