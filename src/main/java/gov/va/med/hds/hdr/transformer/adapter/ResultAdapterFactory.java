/*
 * Picks and builds the ResultAdapter for a raw HL7 message. createResultAdapter cuts off the first
 * segment and parses it as an MSH header to read the sending application's namespace id.
 * getResultAdapter then looks that id up through PropertyMgr to get a class name and instantiates
 * that class by reflection. createResultAdapter never returns null: each failed check throws
 * ResultAdapterException instead.
 */
package gov.va.med.hds.hdr.transformer.adapter;

import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.transformer.hl7adapters.hl7messagebuilder.HL7SegmentParser;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.hl7.HL7MessageInfoImpl;
import gov.va.med.hds.hdr.transformer.hl7.model.MshSegment;
import gov.va.med.hds.hdr.transformer.hl7.model.MshSegmentFactory;

public class ResultAdapterFactory
{
	
	private static final String XP_RESULT_ADAPTER = "transformer/resultadapters/resultadapter[@sendingapp='SENDING_APP']/@adapter";
    
    /**
     * Only static methods are offered, so no instances are made.
     */
    private ResultAdapterFactory()
    {

    }
    
    /**
     * The method determines and instantiates the appropriate result adapter
     * based on the sending application identifier provided in the input message.
     * 
     * @param message A string representation of the raw HL7 message
     * @return Intantiated result adapter instance
     * @throws ResultAdapterException
     */
	public static ResultAdapter createResultAdapter(final String message) throws ResultAdapterException
	{
		long startTime = System.currentTimeMillis();
		
		ResultAdapter resultAdapter = null;
		
		int ldIdx = -1;
		String headerSegment = null;
		
		// The message must be non-null, non-empty and hold at least one line delimiter. ldIdx is
		// assigned inside this test to the first delimiter's position, and any other input goes to
		// the else branch.
		if ((message != null) && (message.length() != 0) && ((ldIdx = message.indexOf(HL7MessageInfo.LINE_DELIMETER)) != -1))
		{
			// The text before the first delimiter is taken as the MSH header segment.
			headerSegment = message.substring(0, ldIdx);
			HL7MessageInfo messageInfo = new HL7MessageInfoImpl(message);
			String[] fields = HL7SegmentParser.parseLine(headerSegment, messageInfo);
			MshSegment mshSegment = MshSegmentFactory.createSegment(fields, messageInfo);
			
			
			//Validation test
			if ( null == mshSegment )
			{
				// A null segment means the header could not be read as an MSH segment.
				throw new ResultAdapterException("An error occured while creating the result adapter. The message passed in as a parameter is invalid.\n\tMessage:" + message);
			}
			String sendingApp = mshSegment.getSendingApplicationNamespaceId();
			
			resultAdapter = getResultAdapter(sendingApp);			
			
			if (resultAdapter == null)
			{
				throw new ResultAdapterException(new StringBuilder().append("The result adapter for ").append(sendingApp)
						.append(" was not found. Please check configuration ").append("file for errors.").toString());
			}
			
		} else
		{
			throw new ResultAdapterException("An error occured while creating the result adapter. The message passed in as a parameter is invalid.\n\tMessage:" + message);
		}
		return resultAdapter;
	}

	/**
	 * Instantiates the result adapter class configured for the sending application.
	 * @param sendingApp
	 * @return
	 * @throws ResultAdapterException
	 */
	private static ResultAdapter getResultAdapter(String sendingApp) throws ResultAdapterException
	{
		ResultAdapter resultAdapter = null;
		
		PropertyMgr pmgr = PropertyMgr.getInstance();
		// replaceFirst treats sendingApp as a replacement pattern, so a '$' or '\' in the id
		// changes what is inserted.
		String xpath = XP_RESULT_ADAPTER.replaceFirst("SENDING_APP", sendingApp);
		String className = pmgr.getProperty(xpath).getValue();
		
		// A null or empty class name means no adapter is configured for this sender.
		if (className == null || className.length() <= 0)
		{
			throw new ResultAdapterException("There is no result adapter configuration for the sending applicaiton ('" + sendingApp + "').");
		}
			
		try
		{
			// The class needs a public no-argument constructor. Any failure here, including a
			// ClassCastException when the class is not a ResultAdapter, is wrapped below.
			resultAdapter = (ResultAdapter) Class.forName(className)
					.newInstance();
		} catch (Exception e)
		{
			throw new ResultAdapterException("An error occurred when instantiating result adapter of type " + className + ".", e);
		}
		
		return resultAdapter;
	}
	
}
