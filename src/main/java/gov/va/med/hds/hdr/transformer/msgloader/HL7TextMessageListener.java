/*
 * Handles each JMS text message by passing its text to the configured MessageReader. It records
 * the dequeue time, success or failure counts and elapsed time in the base class statistics.
 */
package gov.va.med.hds.hdr.transformer.msgloader;

import gov.ixlavia.common.logger.ErrorCode;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.transformer.jms.QueueLocator;

import java.io.StringReader;

import javax.jms.Message;
import javax.jms.TextMessage;

public class HL7TextMessageListener extends BaseMessageListener {

	/**
	 * @param domain
	 * @param locator
	 * @param reader
	 */
	public HL7TextMessageListener(String domain, QueueLocator locator, MessageReader reader) throws MessageLoaderException {
		super(domain, locator, reader);
	}

	@Override
	public void onMessage(Message message) {
		long startTime = System.currentTimeMillis();
		setGlobalLastTime(startTime);
		// Counted before processing, so accumulateElapse in the finally block sees a count of at
		// least one.
		incrementMsgsDQd();
		try {
			String messageText = ((TextMessage)message).getText();
			// Null or empty text is counted as neither successful nor failed.
			if (null != messageText && ! "".equals(messageText)) {
				// read only for its possible JMSException
				message.getIntProperty("JMSXDeliveryCount");
				
				reader.processMessage(getDomain(), new StringReader(messageText));
				incrementSuccessful();
			} 
		} catch (Exception e) {
			// A non-text message fails the cast and also lands here. The error is rethrown as an
			// unchecked IMSException, since onMessage cannot declare checked exceptions.
			incrementFailed();
			MessageLoaderException mle = new MessageLoaderException("An error was encountered while processing message from JMS queue.", e);
			throw IMSException.getIMSException(mle, null, null, ErrorCode.UNCL_003, new String[]{mle.getMessage()});
		} finally {
			accumulateElapse(System.currentTimeMillis() - startTime);
		}
	}
}
