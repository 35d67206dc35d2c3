/*
 * Reads a whole message from a Reader and hands it as one string to a MessageProcessor. isValid
 * and doAcknowledgement are subclass hooks that do nothing here. doAcknowledgement runs after
 * every attempt and is told whether the attempt succeeded and, on failure, the error text.
 */
package gov.va.med.hds.hdr.transformer.msgloader;

import gov.ixlavia.transformer.commonadapters.messageprocessor.MessageProcessor;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class DefaultMessageReader implements MessageReader {
	protected final MessageProcessor processor;
	
	public DefaultMessageReader(MessageProcessor processor) {
		this.processor = processor;
	}
	public void processMessage(String domain, Reader input) throws MessageLoaderException {
		String appAckError = "";
		boolean success = true;
		StringBuffer rawMessage = new StringBuffer();

		try {
			BufferedReader br = new BufferedReader(input);
			char[] buff = new char[2048];
			int charsRead = 0;
			// Reads 2048 characters at a time until end of input, so a message of any length ends
			// up whole in rawMessage.
			while ((charsRead = br.read(buff)) != -1) {
				rawMessage.append(String.copyValueOf(buff, 0, charsRead));
			}

			// Empty input skips processing but is still acknowledged as a success. An invalid
			// message sets success to false without throwing.
			if (rawMessage.length() > 0 && (success = isValid(rawMessage))) {
				// Leading control characters are removed before processing, so a message made only
				// of them becomes empty.
				while (rawMessage.length() > 0 && Character.isISOControl(rawMessage.charAt(0))) {
					rawMessage.deleteCharAt(0);
				}
				if (processor == null) {
					success = false;
					throw new MessageLoaderException("The message processor has not been initialized.");
				}
				if (!processor.process(rawMessage.toString(), "MESSAGE_QUEUE")) {
					IMSException imse = IMSException.getIMSException(new MessageLoaderException("The message failed processing."), rawMessage.toString());
					success = false;
					appAckError = imse.getLocalizedMessage();
					throw imse;
				}
			}
		} catch (IOException ioe) {
			success = false;
			MessageLoaderException mle = new MessageLoaderException("An IO error occurred while reading the message.", ioe);
			appAckError = mle.getLocalizedMessage();
			throw mle;
		} finally {
			doAcknowledgement(success, appAckError, rawMessage, domain);
		}
	}

	protected boolean isValid(StringBuffer rawMessage) {
		// do nothing
		return true;
	}

	protected void doAcknowledgement(boolean success, String error, StringBuffer rawMessage, String domain) {
		// do nothing
	}	
}
