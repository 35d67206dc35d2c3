/*
 * Maps an HL7 patient message into a dom4j document rooted at "graph". Its type code comes from
 * the constructor instead of from configuration lookup, and the HL7MessageInfo may be supplied by
 * the caller. adapt builds a new parser and mapping context with a TemplateXMLTokenMapper, adds
 * the patient identifier and site qualifier filters, tags the root with the template name, then
 * parses.
 */
package gov.va.med.hds.hdr.transformer.adapter.hl7er7;

import gov.ixlavia.transformer.commonadapters.resultsadapter.MappingInfo;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.hl7.HL7MessageInfoImpl;
import gov.va.med.hds.hdr.hl7.parser.HL7MessageParser;
import gov.va.med.hds.hdr.hl7.parser.MessageParserException;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapterException;
import gov.va.med.hds.hdr.transformer.hl7.mapping.HL7DataMappingContext;
import gov.va.med.hds.hdr.transformer.hl7.mapping.xml.TemplateXMLTokenMapper;
import gov.va.med.hds.hdr.transformer.hl7.parser.tokenfilter.PatientIdentifierTypeCodeFilter;
import gov.va.med.hds.hdr.transformer.hl7.parser.tokenfilter.PatientSiteQualifierTokenFilter;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

public class PatientResultAdapter extends DefaultResultAdapter
{
	
	/**
	 * The no-argument constructor sets this to PATIENT. The two-argument constructor may set any
	 * value, including null.
	 */
	private String templateTypeCode = null;
	private HL7MessageInfo messageInfo = null;
	public PatientResultAdapter()
	{
		super();
		templateTypeCode = "PATIENT";
	}
	
	public PatientResultAdapter(String templateTypeCode, HL7MessageInfo messageInfo)
	{
		super();
		this.templateTypeCode = templateTypeCode;
		this.messageInfo = messageInfo;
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
			// The info is built from the message only when none was passed in. It is stored in the
			// field, so a later adapt on this instance reuses the info from the first message.
			if (messageInfo == null)
			{
				messageInfo = new HL7MessageInfoImpl(message);
			}
			Document document = DocumentHelper.createDocument(DocumentHelper.createElement("graph"));
			parser = new HL7MessageParser(message);
			// templateName is used as given, with no '~' discriminant split off as the parent
			// does.
			mappingContext = new HL7DataMappingContext(this,
					templateName, 
					templateTypeCode, 
					messageInfo, 
					parser, 
					document,
					MappingInfo.getInstance(),
					new TemplateXMLTokenMapper(MappingInfo.getInstance(), document, parser, messageInfo));
			
			initTokenFilters();
			parser.addParserEventListener(mappingContext);
			//Add attributes containing path information
			document.getRootElement().addAttribute("templateName", templateName);
			parser.parseMessage();
			model = document;
		}
		catch (MessageParserException mpe)
		{
			// Only parse errors are wrapped here, and other runtime exceptions propagate
			// unchanged.
			throw new ResultAdapterException(
					"An error was encountered while parsing the message.", mpe);
		}

		return model;
	}


	protected void initTokenFilters()
	{
		PatientIdentifierTypeCodeFilter identifierTypeCodeFilter = new PatientIdentifierTypeCodeFilter();
		tokenFilters.add(identifierTypeCodeFilter);
		tokenFilters.add(new PatientSiteQualifierTokenFilter(identifierTypeCodeFilter));
	}

}
