package gov.va.med.hds.hdr.transformer.msgloader;

import java.io.Reader;

/**
 * JMSMessageLoader builds implementations reflectively through a single MessageProcessor
 * constructor argument.
 */
public interface MessageReader
{

    /** This message line constant defines a unique message source. The source should be passed to MessageProcessors as the messages are processed. */
    public static final String MESSAGE_SOURCE = "MESSAGE_QUEUE";

    /**
     * Processes a single message.
     * 
     * @param qName
     * @param docReader
     * @throws MessageLoaderException
     */
    void processMessage(String qName, Reader docReader) throws MessageLoaderException;
}
