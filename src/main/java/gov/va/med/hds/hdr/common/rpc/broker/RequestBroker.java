package gov.va.med.hds.hdr.common.rpc.broker;

import java.nio.ByteBuffer;

/**
 * Defines the contract for all client brokers.
 */
public interface RequestBroker {
    /**
     * Takes the raw request bytes and returns the reply bytes.
     */
    ByteBuffer invoke(ByteBuffer aData) throws InvocationException;
}
