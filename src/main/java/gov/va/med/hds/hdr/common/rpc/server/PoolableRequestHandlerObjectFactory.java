package gov.va.med.hds.hdr.common.rpc.server;

import java.lang.reflect.Constructor;

import org.apache.commons.pool.BasePoolableObjectFactory;

/**
 * Pool factory that builds RequestHandler threads of the configured class, each bound to the
 * configured broker class.
 */
public class PoolableRequestHandlerObjectFactory extends BasePoolableObjectFactory {

    /**
     * RequestHandler sub-classes to instantiate from
     */
    Class requestHandlerClass = null;

    /**
     * Class for broker to process and generate response for request.
     */
    Class requestBrokerClass = null;

    public PoolableRequestHandlerObjectFactory(Class requestHandlerCls, Class requestBrokerCls) {
        requestHandlerClass = requestHandlerCls;
        requestBrokerClass = requestBrokerCls;
    }

    public Object makeObject() throws Exception {
        // The handler class must declare a public constructor taking a single Class; otherwise
        // getConstructor throws.
        Constructor constructor = requestHandlerClass.getConstructor(
                new Class[] { Class.class });
        RequestHandler rh =  (RequestHandler) constructor.newInstance(
                new Object[] { requestBrokerClass });

        // Start the request handler thread so when it is handed a
        // socket, it will be ready to process immediately.
        rh.start();
        return rh;
    }
}
