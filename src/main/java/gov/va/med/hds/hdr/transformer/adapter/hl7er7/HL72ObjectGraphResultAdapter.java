/*
 * Maps an HL7 message into a Template object graph instead of an XML document. adapt creates the
 * template through TemplateFactory and looks up the type code with the inherited
 * getTemplateTypeCode. It then wires a new parser to an HL7DataMappingContext whose
 * ObjectTokenMapper writes parsed values into that model. initTokenFilters supplies the patient
 * identifier filters.
 */
package gov.va.med.hds.hdr.transformer.adapter.hl7er7;

import gov.ixlavia.transformer.commonadapters.resultsadapter.MappingInfo;
import gov.va.med.hds.hdr.busobj.vhim.common.Template;
import gov.va.med.hds.hdr.busobj.vhim.common.TemplateFactory;
import gov.va.med.hds.hdr.hl7.HL7MessageInfoImpl;
import gov.va.med.hds.hdr.hl7.parser.HL7MessageParser;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapterException;
import gov.va.med.hds.hdr.transformer.hl7.mapping.HL7DataMappingContext;
import gov.va.med.hds.hdr.transformer.hl7.mapping.reflection.ObjectTokenMapper;
import gov.va.med.hds.hdr.transformer.hl7.parser.tokenfilter.PatientIdentifierTypeCodeFilter;
import gov.va.med.hds.hdr.transformer.hl7.parser.tokenfilter.PatientSiteQualifierTokenFilter;

public class HL72ObjectGraphResultAdapter extends DefaultResultAdapter
{

	public HL72ObjectGraphResultAdapter()
	{
	}

	/*
	 * @see gov.va.med.hds.hdr.transformer.adapter.ResultAdapter#adapt(java.lang.String,
	 *      java.lang.String)
	 */
	public Object adapt(String message, String templateName) throws ResultAdapterException
	{
		long startTime = System.currentTimeMillis();
		Template model = null;

		try
		{
			model = TemplateFactory.getInstance().createLabWebTopTemplate0205(templateName);
			String templateTypeCode = getTemplateTypeCode(templateName, message);
			parser = new HL7MessageParser(message);
			mappingContext = new HL7DataMappingContext(this,
					templateName,
					templateTypeCode,
					new HL7MessageInfoImpl(message), 
					parser, 
					model,
					MappingInfo.getInstance(),
					new ObjectTokenMapper(templateName, MappingInfo.getInstance(), model));
			
			initTokenFilters();
			parser.addParserEventListener(mappingContext);

			parser.parseMessage();
		} catch (Exception e)
		{
			throw new ResultAdapterException("An error was encountered while parsing the message.", e);
		}

		return model;
	}

	protected void initTokenFilters()
	{
		PatientIdentifierTypeCodeFilter identifierTypeCodeFilter = new PatientIdentifierTypeCodeFilter();
		tokenFilters.add(identifierTypeCodeFilter);
		// The site qualifier filter is given the type code filter instance. Because
		// executeTokenFilters walks the list in order, the type code filter runs first when both
		// match a key.
		tokenFilters.add(new PatientSiteQualifierTokenFilter(identifierTypeCodeFilter));
	}
	

}
