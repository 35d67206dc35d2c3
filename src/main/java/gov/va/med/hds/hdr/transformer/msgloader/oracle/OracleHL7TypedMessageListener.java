/*
 * Feeds each dequeued Oracle AQ message into the shared MessageReader for this listener's domain.
 * It unwraps the message's HL7Message payload, reads its CLOB as a character stream, and passes
 * that stream to the reader. Success and failure are each counted, and elapsed time is added up
 * for every message. The payload cast only works when the receiver was built with
 * HL7MessageCustomDatumFactory; OracleQueueLocator.getReciever does this for queues whose payload
 * type ends in IMS_HL7_MESSAGE_TYPE.
 */
package gov.va.med.hds.hdr.transformer.msgloader.oracle;

import gov.ixlavia.common.logger.ErrorCode;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.transformer.jms.QueueLocator;
import gov.va.med.hds.hdr.transformer.msgloader.BaseMessageListener;
import gov.va.med.hds.hdr.transformer.msgloader.MessageLoaderException;
import gov.va.med.hds.hdr.transformer.msgloader.MessageReader;
import gov.va.med.hds.hdr.transformer.msgloader.oracle.jpub.HL7Message;

import javax.jms.Message;

import oracle.jms.AdtMessage;
import oracle.sql.CLOB;

/**
 * OracleHL7TypedMessageListener
 * 
 * @see gov.va.med.hds.hdr.transformer.msgloader.BaseMessageListener
 */
public class OracleHL7TypedMessageListener extends BaseMessageListener
{

	public OracleHL7TypedMessageListener(String domain, QueueLocator ql, MessageReader reader) throws MessageLoaderException
	{
		super(domain, ql, reader);
	}

	public void onMessage(final Message msg)
	{
		Thread.currentThread();
		incrementMsgsDQd();

		long startTime = System.currentTimeMillis();
		// The start time is recorded before any parsing, so a message that later fails still
		// updates the last-activity time.
		this.setGlobalLastTime(startTime);

		try
		{
			// A message that is not an AdtMessage throws ClassCastException here, and the catch
			// below counts it as failed.
			AdtMessage adt = (AdtMessage) msg;

			HL7Message hl7 = (HL7Message) adt.getAdtPayload();
			CLOB clob = hl7.getHl7Message();
			msg.getIntProperty("JMSXDeliveryCount");

			reader.processMessage(this.getDomain(), clob.getCharacterStream());

			incrementSuccessful();
		}
		catch (Exception e)
		{
			incrementFailed();
			e.printStackTrace();
			// The method declares no checked exceptions, so IMSException must be unchecked; the
			// failure therefore goes back to the JMS provider instead of being swallowed.
			throw IMSException.getIMSException(e, null, null, ErrorCode.UNCL_003, new String[] { e.getMessage() });
		}
		finally
		{
			// This runs on both the success path and the failure path, so the elapsed time
			// includes failed messages.
			accumulateElapse(System.currentTimeMillis() - startTime);
		}
	}
}
