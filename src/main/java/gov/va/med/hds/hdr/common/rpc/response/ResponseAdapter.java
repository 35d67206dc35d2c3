package gov.va.med.hds.hdr.common.rpc.response;

/**
 * Converts one string form of a response into another string form.
 */
public interface ResponseAdapter {
    /**
     * Adapts string based data into another string based form.
     * @param input data to adapt
     * @return the adapted data
     * @throws ResponseAdapterException if the data cannot be adapted
     */
    String adapt(String input) throws ResponseAdapterException;
}
