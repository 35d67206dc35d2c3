package gov.va.med.hds.hdr.service.session;

/**
 * Interface to be implemented by all session factories.
 */
public interface ImsSessionFactory {

    /**
     * Gets an IMS session instance.
     * @return an IMS session instance.
     */
    public ImsSession getImsSession();

}
