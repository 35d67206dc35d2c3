/*
 * Gives each thread its own session through one static InheritableThreadLocal. The first
 * getImsSession call on a thread creates the session, and threads started later from that thread
 * begin with the same session object.
 */
package gov.va.med.hds.hdr.service.session.threadlocal;

import gov.va.med.hds.hdr.service.Service;
import gov.va.med.hds.hdr.service.ServiceException;
import gov.va.med.hds.hdr.service.ServiceFactory;
import gov.va.med.hds.hdr.service.session.ImsSession;
import gov.va.med.hds.hdr.service.session.ImsSessionFactory;

import java.util.Properties;

/**
 * A threadlocal implementation of the ImsSessionFactory interface
 */
public class InheritableThreadLocalImsSessionFactory implements
		ImsSessionFactory, ServiceFactory, Service {
	//Use java.lang.InheritableThreadLocal to store a session instance per thread
	private static InheritableThreadLocal threadLocal = new InheritableThreadLocal() {
		protected Object initialValue() {
			return new InheritableThreadLocalImsSession();
		}
	};
	
	public Service createService(Properties properties) throws ServiceException {
		// The factory acts as its own service, and the properties are ignored.
		return this;
	}

	public ImsSession getImsSession() {
		return (ImsSession)threadLocal.get();
	}

}
