/*
 * Wraps a raw HL7 message string and derives all of its meta-data once, in the constructor. A
 * ResultAdapter built for the message reads its type, which selects a clinical data template name
 * from configuration through an XPath lookup. The adapter then transforms the message with that
 * template into a dom4j Document, wrapped as the meta-data object that most getters delegate to;
 * getMessage alone returns the original text. Any failure along that path is rethrown as the
 * exception returned by IMSException.getIMSException, so no instance exists without meta-data.
 */
package gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository;

import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.common.util.DateTimeUtility;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapter;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapterFactory;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7processor.MessageProcessorException;

import java.util.Date;

import org.dom4j.Document;

/**
 * <b>Title:</b> HxHL7Message.java<br>
 * <b>Description:</b> An HL7 message whose meta-data is extracted from the
 * message itself using the configured clinical data template.
 *
 */
public class HxHL7Message implements HL7Message 
{
	private static final String XP_CLINICAL_DATA_TEMPLATE = 
		"transformer/clinical-data-templates/template[@message-type='MESSAGE_TYPE']/@template-name";
	
	/**
	 * The String containing the HL7 Message that this object represents
	 */
	private final String hl7Message;
	
	/**
	 * The object containing the meta-data about this HL7 message.
	 */
	private final MessageMetaData metaData;
	
	/**
	 * Construction runs the full adapter transform, so it is costly and throws when the type has
	 * no configured template or the transform fails.
	 */
	public HxHL7Message(final String hl7Message)
	{
		// Must be assigned before the next line, because getMessageMetaData reads this field.
		this.hl7Message = hl7Message;
		this.metaData = getMessageMetaData();
	}

	private MessageMetaData getMessageMetaData() 
	{
		try
		{
			PropertyMgr propertyMgr = PropertyMgr.getInstance();
			// The factory picks the adapter from the message content itself; the same adapter both
			// reads the type and performs the transform.
			ResultAdapter resultAdapter = ResultAdapterFactory.createResultAdapter(hl7Message);
			
			String messageType = resultAdapter.getMessageType(hl7Message);
			String xPath = XP_CLINICAL_DATA_TEMPLATE.replaceFirst("MESSAGE_TYPE", messageType);
			String templateName = propertyMgr.getProperty(xPath).getValue();
	        
	        // Throwing here is caught just below and rewrapped, so callers never see
	        // MessageProcessorException directly.
	        if (templateName == null)
	            throw new MessageProcessorException("Could not retrieve template name from configuration file using XPATH: " + xPath);

			// The adapter's result is cast to a dom4j Document; a result of another type raises
			// ClassCastException, which is also wrapped below.
			Document graph = (Document) resultAdapter.adapt(hl7Message, templateName);
			return new XMLDocumentMessageMetaData(graph);
		}
		catch(Exception e)
		{
			// Every exception from this method, including the one thrown above, becomes the cause
			// of the wrapped exception.
			throw IMSException.getIMSException("HxHL7Message: An error occurred while trying to get message meta-data from message.",e);
		}
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message#getFacilityId()
	 */
	public String getFacilityId() 
	{
		return metaData.getFacilityId();
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message#getMessage()
	 */
	public String getMessage() {
		return hl7Message;
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message#getMessageControlId()
	 */
	public String getMessageControlId() 
	{
		return metaData.getMessageControlId();
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message#getClinicalId()
	 */
	public String getClinicalId() 
	{
		return metaData.getClinicalId();
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message#getClinicallyRelevantDate()
	 */
	public Date getClinicallyRelevantDate() 
	{
		// The meta-data holds the date as a string; it is converted to milliseconds on each call,
		// so each call returns a new Date.
		return new Date(DateTimeUtility.getMilliSecond(metaData.getClinicallyRelevantDate()));
	}
	
	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message#getHl7Version()
	 */
	public String getHl7Version() 
	{
		return metaData.getVersion();
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message#getLocalPid()
	 */
	public String getLocalPid() 
	{
		return metaData.getLocalId();
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message#getMessageDateTime()
	 */
	public String getMessageDateTime() 
	{
		return metaData.getMessageDateTime();
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message#getMessageType()
	 */
	public String getMessageType() 
	{
		return metaData.getMessageType();
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message#getPidDomain()
	 */
	public String getPidDomain() 
	{
		// Prefixes the station value from the meta-data; for a meta-data value of 500 this returns
		// domain.ext/500 while getStationNumber returns 500.
		return "domain.ext/"+metaData.getPidDomain();
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message#getSendingApplication()
	 */
	public String getSendingApplication() 
	{
		return metaData.getSendingApplication();
	}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message#getStationNumber()
	 */
	public String getStationNumber()
	{
		// Returns the meta-data value without the prefix that getPidDomain adds.
		return metaData.getPidDomain();
	}

}
