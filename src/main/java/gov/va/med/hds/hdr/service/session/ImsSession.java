package gov.va.med.hds.hdr.service.session;

import gov.va.med.hds.hdr.service.Service;

import java.util.Collection;

/**
 * Per-session attribute store plus framework life-cycle hooks, keyed by String on write.
 */
public interface ImsSession extends Service {

    // Access and administration of session attributes.
    public Object getAttribute(Object key);

    public void setAttribute(String key, Object payload);

    /*
     * The following methods are intended to be invoked by the framework. They
     * are defined here so that the framework life-cycle methods called after an
     * Exception, before session destruction (ie. preDestroy) and at session
     * destruction (ie. destroy). Users should NOT call them otherwise (e.g.
     * from a model).
     * 
     * The basic set of functionality that these methods implement, is exposed
     * on a per-session basis, to facilitate injection of behavior when a
     * certain application-specific conditions arise (for example,
     * commit/rollback).
     */

    // Framework Life-cycle methods.
    public void doException();

    /**
     * Same as doException(), but also takes the names of extra handlers to run for this session.
     */
    public void doException(Collection<String> extraHandlers);

    public void doPreDestroy();

    public void doDestroy();

}
