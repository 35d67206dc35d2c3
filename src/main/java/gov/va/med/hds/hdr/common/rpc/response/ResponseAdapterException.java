/*
 * A checked exception for response adapter failures; the constructors given no message use one
 * fixed default text, with or without a cause.
 */
package gov.va.med.hds.hdr.common.rpc.response;

public class ResponseAdapterException extends Exception {

    /**
     * Both constructors that take no message use this text.
     */
    private static final String DEFAULT_MSG = "An error occured within the response adapter sub-system.";

    public ResponseAdapterException() {
        super(DEFAULT_MSG);
    }

    public ResponseAdapterException(String message) {
        super(message);
    }

    public ResponseAdapterException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResponseAdapterException(Throwable cause) {
        super(DEFAULT_MSG, cause);
    }
}
