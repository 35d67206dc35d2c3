package gov.va.med.hds.hdr.transformer.adapter.hl7er7;

import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.transformer.commonadapters.resultsadapter.MappingInfo;
import gov.ixlavia.transformer.hl7adapters.hl7messagebuilder.HL7SegmentParser;
import gov.va.med.hds.hdr.common.util.RegularExpressionHelper;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.hl7.HL7MessageInfoImpl;
import gov.va.med.hds.hdr.hl7.parser.HL7MessageParser;
import gov.va.med.hds.hdr.hl7.parser.HL7MessageParserEvent;
import gov.va.med.hds.hdr.hl7.parser.MessageParserException;
import gov.va.med.hds.hdr.hl7.parser.XMLEscapeSequenceHandler;
import gov.va.med.hds.hdr.hl7.parser.tokenfilter.HL7ParserTokenFilter;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapter;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapterException;
import gov.va.med.hds.hdr.transformer.hl7.mapping.HL7DataMappingContext;
import gov.va.med.hds.hdr.transformer.hl7.mapping.xml.TemplateXMLTokenMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/**
 * Parses the message with HL7MessageParser and maps tokens into a dom4j document rooted at
 * "graph". Subclasses add filters in initTokenFilters. parser and mappingContext are replaced on
 * every adapt call, so one instance handles one call at a time.
 */
public class DefaultResultAdapter implements ResultAdapter
{
	/**
	 * TEMPLATE_NAME and MESSAGE_TYPE are replaced in getTemplateTypeCode.
	 */
	private static final String XP_TYPE_CODE = "transformer/mapping-type-codes/mapping-type-code[@template='TEMPLATE_NAME' and @message-type='MESSAGE_TYPE']/@type-code";

	public String sendingFacility = "";
	
	protected HL7DataMappingContext mappingContext;

	protected HL7MessageParser parser;

	protected List<Object> tokenFilters = new ArrayList<Object>();

	public DefaultResultAdapter()
	{
	}

	/*
	 * @see gov.va.med.hds.hdr.transformer.adapter.ResultAdapter#adapt(java.lang.String,
	 *      java.lang.String)
	 */

	public Object adapt(String message, String templateName) throws ResultAdapterException
	{
		long startTime = System.currentTimeMillis();
		Object model = null;

		try
		{
			Document document = DocumentHelper.createDocument(DocumentHelper.createElement("graph"));
			// The type code is looked up with the full name, discriminant included. The mapping
			// context below gets only the base name.
			String templateTypeCode = getTemplateTypeCode(templateName, message);
			HL7MessageInfo messageInfo = new HL7MessageInfoImpl(message);
			parser = new HL7MessageParser(message);
			
			//Split the template name into the base name and the discriminant.
			// A limit of 2 splits only at the first "~". "A~b~c" gives ["A", "b~c"], and a name
			// with no "~" is kept whole.
			String[] arr2 = templateName.split(ResultAdapter.TEMPLATE_DISCRIMINANT_CHARACTER,2);
			
			//The resolved template name
			String resolvedTemplate = arr2[0];
			
			//Create the mapping context
			mappingContext = new HL7DataMappingContext(
					this,
					resolvedTemplate, 
					templateTypeCode, 
					messageInfo, 
					parser, 
					document, 
					MappingInfo.getInstance(),
					new TemplateXMLTokenMapper(MappingInfo.getInstance(), document, parser, messageInfo));
			
			// Filters, the listener and the escape handler must be registered before
			// parseMessage(), which drives all parser events.
			initTokenFilters();
			parser.addParserEventListener(mappingContext);
			parser.addEscapeSequenceHandler(new XMLEscapeSequenceHandler());
			//Add attributes containing path information
			document.getRootElement().addAttribute("templateName", resolvedTemplate);
			
			parser.parseMessage();
			model = document;
		}
		catch (MessageParserException mpe)
		{
			throw new ResultAdapterException(
					"An error was encountered while parsing the message.", mpe);
		}

		return model;
	}


	/**
	 * Same format as DAHL72ObjectGraphResultAdapter, for example "APP_ORU_R01". Returns "" when
	 * the segment found is empty.
	 */
	public String getMessageType(String rawMessage) throws ResultAdapterException
	{
		long startTime = System.currentTimeMillis();
		StringBuffer sbMessageType = new StringBuffer();
		
		HL7MessageInfo messageInfo = new HL7MessageInfoImpl(rawMessage);
		
		String segment = getFirstSegmentOccurence(rawMessage, "MSH");
		if ((segment != null) && (segment.length() != 0))
		{
			String[] fields = HL7SegmentParser.parseLine(segment, messageInfo);
			String[] msgType = fields[8].split(RegularExpressionHelper.escape(messageInfo
					.getComponentSeparator()));
			
			sbMessageType.append(fields[2]).append('_').append(msgType[0]).append('_').append(
					msgType[1]);
		}
		return sbMessageType.toString();
	}

	protected void initTokenFilters()
	{
		// This method can be safely ignored.
	}
	
	/**
	 * Looks up the configured type code for the template and the message type.
	 * @param templateName
	 * @param message
	 * @return
	 */
	protected String getTemplateTypeCode(String templateName, String message) throws ResultAdapterException
	{
		String messageType = getMessageType(message);
		PropertyMgr pm = PropertyMgr.getInstance();
		// Message type is substituted first, then template name, both as regex replacement
		// strings. "Lab" with "APP_ORU_R01" gives "...[@template='Lab' and
		// @message-type='APP_ORU_R01']/@type-code".
		String xPath = XP_TYPE_CODE.replaceFirst("MESSAGE_TYPE", messageType);
		xPath = xPath.replaceFirst("TEMPLATE_NAME", templateName);
		return pm.getProperty(xPath).getValue();
	}

	/**
	 * This method will be called when a value for segment token is obtained. It will only apply
	 * filter if the segment name and tag index key is found in the token filter collection.
	 * 
	 * @param segmentName
	 * @param event
	 */
	public void executeTokenFilters(String segmentName, HL7MessageParserEvent event)
	{
		// The key is segment-field.component.subcomponent, so PID field 3, component 4,
		// subcomponent 1 gives "PID-3.4.1". Every filter with that key runs, in list order.
		String tokenKey = segmentName + "-" + event.getFieldIndex() + "."
				+ event.getComponentIndex() + "." + event.getSubcomponentIndex();

		for (int i = 0; i < tokenFilters.size(); i++)
		{
			HL7ParserTokenFilter tf = (HL7ParserTokenFilter) tokenFilters.get(i);
			if (tf.getTokenFilterKey().equals(tokenKey))
			{
				tf.applyFilter(segmentName, event);
			}

		}
	}
	
	/**
	 * Returns the first segment that starts with segmentType. If none does, it returns the last
	 * segment, and "" for a message with no tokens.
	 */
	public static String getFirstSegmentOccurence(String rawMessage, String segmentType)
	{
		HL7MessageInfo messageInfo = new HL7MessageInfoImpl(rawMessage);
		StringTokenizer strTok = new StringTokenizer(rawMessage, HL7MessageInfo.LINE_DELIMETER);
		String segment = "";
		while (strTok.hasMoreTokens() && !segment.startsWith(segmentType))
		{
			segment = strTok.nextToken();
		}
		return segment;
	}
	
	public static int getSegmentCount(String rawMessage, String segmentType)
	{
		// segmentType is treated as a regex and matched anywhere, not just at segment starts.
		// split drops trailing empty strings, so a message ending with the type counts one fewer.
		String[] strarr = rawMessage.split(segmentType);
		return strarr.length-1;
	}
}
