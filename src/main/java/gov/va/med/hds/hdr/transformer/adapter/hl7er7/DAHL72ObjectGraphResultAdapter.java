package gov.va.med.hds.hdr.transformer.adapter.hl7er7;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.transformer.hl7adapters.hl7messagebuilder.HL7SegmentParser;
import gov.va.med.hds.hdr.common.util.RegularExpressionHelper;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.hl7.HL7MessageInfoImpl;
import gov.va.med.hds.hdr.hl7.parser.HL7MessageParserEvent;
import gov.va.med.hds.hdr.mapping.da.DirectAccessTemplateBuilder;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapter;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapterException;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.CustomEditorConfigurer;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;

/**
 * Delegates to a DirectAccessTemplateBuilder loaded from a Spring XML context per template.
 * Builders are cached statically and shared by all instances.
 */
public class DAHL72ObjectGraphResultAdapter implements ResultAdapter
{
	private static String XP_MAPPING_DIR = "transformer/mapping-files-dir";
	/**
	 * Keyed by the full template name and only touched inside synchronized getBuilder. Entries are
	 * never removed.
	 */
	private static Map<String, DirectAccessTemplateBuilder> BUILDER_MAP = new HashMap<String, DirectAccessTemplateBuilder>();
	
	/*
	 * Constructs and loads the mapping file configuration. 
	 * 
	 * @see gov.va.med.hds.hdr.transformer.adapter.ResultAdapter#adapt(java.lang.String, java.lang.String)
	 */
	public Object adapt(String message, String templateName) throws ResultAdapterException
	{
		DirectAccessTemplateBuilder builder = getBuilder(templateName);
		return builder.buildTemplate(message);
	}
	
	/**
	 * Returns the cached builder for the template, loading it on first use.
	 * @param templateName
	 * @return
	 * @throws ResultAdapterException 
	 */
	private static synchronized DirectAccessTemplateBuilder getBuilder(String templateName) throws ResultAdapterException
	{
		DirectAccessTemplateBuilder builder = BUILDER_MAP.get(templateName);
		if (builder == null)
		{
			builder = loadBuilder(templateName);
			BUILDER_MAP.put(templateName, builder);
		}
		
		return builder;
	}

	/**
	 * Loads the template builder from the template's application context file
	 * in the configured mapping file directory.
	 * @param templateName
	 * @return
	 */
	private static DirectAccessTemplateBuilder loadBuilder(String templateName) throws ResultAdapterException
	{
		PropertyMgr pmgr = PropertyMgr.getInstance();
		// The name must have exactly two "/" parts. "lab/Chem" selects files starting with "Chem".
		// "a", "a/b/c" and "a/" (split drops the trailing empty part) are rejected.
		String[] arr = templateName.split("/");
		
		if (arr.length != 2)
		{
			throw new ResultAdapterException("Could not load builder object. Reason: Invalid template name.");
		}
		
		final String template = arr[1];
		PropertyElement pe = pmgr.getProperty(XP_MAPPING_DIR);
		
		if (pe == null)
		{
			throw new ResultAdapterException("Could not load builder object. Reason: Application properties does not include properly configured mapping file directory. Fix application configuration before continuing.");
		}

		File dir = new File(pe.getValue());
		
		String[] appCtxts = null;
		if (dir.isDirectory())
		{
		
			appCtxts = dir.list(new FilenameFilter() 
			{

				public boolean accept(File dir, String fileName)
				{
					// Prefix match: "Chem" accepts both "Chem-application-context.xml" and
					// "ChemPanel-application-context.xml".
					return fileName.startsWith(template) && (fileName.endsWith("application-context.xml"));
				}
			});
		}
		
		// A missing directory gives null here, and several matches are rejected. Zero matches pass
		// this check, and appCtxts[0] then fails inside the try below.
		if (appCtxts == null || appCtxts.length > 1)
		{
			throw new ResultAdapterException("More than one application context " + 
					"file for template with name "
					+ templateName);
		}
		
		DirectAccessTemplateBuilder builder = null;
		// Any failure while reading the context is printed and rethrown as a ResultAdapterException.
		try {
			ConfigurableListableBeanFactory factory = new XmlBeanFactory(new FileSystemResource(new File(dir, appCtxts[0])));
			/*
 			 * Gets the custom editor configurer, loads all custom editor and invokes the post process bean factory method.
			 */
			CustomEditorConfigurer config = (CustomEditorConfigurer) factory.getBean("customEditorConfigurer");
			// Registers the custom property editors before templateBuilder is fetched, so its
			// properties are converted with them.
			config.postProcessBeanFactory(factory);
			
			builder = (DirectAccessTemplateBuilder) factory.getBean("templateBuilder");
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new ResultAdapterException("Could not load builder object for template " + templateName + ". Reason: " + e);
		}
		
		return builder;
	}
	
	public String getMessageType(String rawMessage) throws ResultAdapterException
	{
		HL7MessageInfo messageInfo = new HL7MessageInfoImpl(rawMessage);
		// The first segment is the text before the first carriage return. An empty message yields
		// "" and is rejected below.
		String segment = rawMessage.split("\r")[0];
		
		if ((segment == null) || (segment.length() == 0))
		{
			throw new ResultAdapterException("Raw HL7 message provided is invalid.");
		}
		String[] fields = HL7SegmentParser.parseLine(segment,messageInfo);
		// The separator is escaped because split takes a regex and "^" is a metacharacter. The
		// first segment needs at least nine fields and fields[8] at least two components.
		String [] msgType = fields[8].split(RegularExpressionHelper.escape(messageInfo.getComponentSeparator()));
		StringBuffer sb = new StringBuffer();
		// fields[2]="APP" and fields[8]="ORU^R01" give "APP_ORU_R01".
		sb.append(fields[2]).append('_').append(msgType[0]).append('_').append(msgType[1]);

		return sb.toString();
	}
	
	/**
	 * This method will be called when a value for segment token is obtained. It will only apply filter if the segment name and
	 * tag index key is found in the token filter collection.
	 * 
	 * This implemntation of this method can be safely ignored.
	 * 
	 * @param segmentName
	 * @param event
	 */
	public void executeTokenFilters(String segmentName, HL7MessageParserEvent event)
	{
	    // By default this methods does nothing.
	}

}
