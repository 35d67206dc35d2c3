/*
 * Callbacks run after an exception, before destruction and at destruction.
 */
package gov.va.med.hds.hdr.service.session;

public interface ImsSessionLifecycle {
    public void exception();

    public void preDestroy();

    public void destroy();
}
