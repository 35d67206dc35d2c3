/*
 * A checked exception for a server that cannot start from its configuration; the constructors
 * given no message fall back to one default text.
 */
package gov.va.med.hds.hdr.common.rpc.server;

public class RPCServerInitializationException extends Exception {

    /**
     * Also used when only a cause is given.
     */
    private static final String DEFAULT_MESSAGE = "RPC server could not be intialized. " +
            "Please review configuration paramters for errors.";

    public RPCServerInitializationException() {
        super(DEFAULT_MESSAGE);
    }

    public RPCServerInitializationException(String message) {
        super(message);
    }

    public RPCServerInitializationException(String message, Throwable cause) {
        super(message, cause);
    }

    public RPCServerInitializationException(Throwable cause) {
        super(DEFAULT_MESSAGE, cause);
    }
}
