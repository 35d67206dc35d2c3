package gov.va.med.hds.hdr.common.adapter;

/**
  Interface represents a factory which is used within the adapter package to
  create other adapters.
 */
public interface AdapterFactory {
    /**  Returns a new instance of an Adapter object.
     * 
     * @return a newly created adapter.
     * @throws AdapterCreationException if error occurs
     */
    public Adapter createAdapter() throws AdapterCreationException;
}
