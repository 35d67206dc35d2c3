package gov.va.med.hds.hdr.transformer.hl7.mapping.xml;

import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.common.util.RegularExpressionHelper;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.hl7.parser.HL7MessageParser;
import gov.va.med.hds.hdr.transformer.hl7.mapping.IdentityRegistry;
import gov.va.med.hds.hdr.transformer.hl7.mapping.MapInfo;
import gov.va.med.hds.hdr.transformer.hl7.mapping.MapKey;
import gov.va.med.hds.hdr.transformer.hl7.mapping.MappingFileMapInfo;
import gov.va.med.hds.hdr.transformer.hl7.mapping.TokenMapper;
import gov.va.med.hds.hdr.transformer.template.TemplateBuilderHelper;
import gov.va.med.hds.hdr.transformer.template.TemplateBuildingException;
import gov.va.med.hds.hdr.transformer.template.XMLTemplateBuilderDelegate;

import java.util.Hashtable;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Token mapper that writes mapped data into a dom4j document, skipping mapping lines whose regular
 * expression does not match the parser's current field.
 */
public class TemplateXMLTokenMapper implements TokenMapper {

	private HL7MessageParser parser = null;
	private HL7MessageInfo messageInfo = null;
	private IdentityRegistry identityRegistry = null;
	private Document model = null;
	protected TemplateBuilderHelper templateBuilderHelper = null;
	/**
	 * Caches match results for the mapper's lifetime; entries are never removed.
	 */
	private Map<String, Boolean> matchesMap = new Hashtable<>();

	/**
	 * Registry and model go through the setters so that null is rejected; parser and message info
	 * are not checked and are only used when a line's regular expression is not "NIL".
	 */
	public TemplateXMLTokenMapper(IdentityRegistry identityRegistry, Document model, HL7MessageParser parser, HL7MessageInfo messageInfo) {
		setIdentityRegistry(identityRegistry);
		setModel(model);
		templateBuilderHelper = new TemplateBuilderHelper(new XMLTemplateBuilderDelegate());
		this.parser = parser;
		this.messageInfo = messageInfo;
	}

	/**
	 * Maps data represented by the parameters to a field in a model.
	 * @param mapKey the map key that describes the data.
	 * @param data the data.
	 */
	public void mapToken(MapKey mapKey, Object data) {

		if (data == null) {
			throw new IllegalArgumentException(getClass().getName() + " requires object data to be non-null.");
		}

		String mapData = data.toString();
		
		MapInfo[] mapInfos = identityRegistry.getMapInfos(mapKey);
		String [] mappingLine = null;

		MappingFileMapInfo mapInfo = null;

		// Each mapping line registered for the key is applied in turn, so one token can fill
		// several places in the model.
		for (int i = 0; i < mapInfos.length; i++) {
			mapInfo = (MappingFileMapInfo)mapInfos[i];
			mappingLine = mapInfo.getMappingLine();
			String path = mappingLine[10];
			Element attribute = null;
			// Column 15 is passed in the helper's attribute-creation position, so here it controls
			// creation of the domain value.
			boolean createDomainValue = "1".equals(mappingLine[15]);
			boolean createInstance = "1".equals(mappingLine[16]);
			boolean append = "1".equals(mappingLine[4]);

			// Column 5 is a character code, for example 44 becomes ','; non-numeric text throws
			// NumberFormatException.
			int separator = Integer.parseInt(mappingLine[5]);

			String attrNum = mappingLine[8];
			String fieldName = mappingLine[12];
			String fieldRegEx = mappingLine[9];
			String type = mappingLine[11];

			// get the attribute for the field name, create an instance of the
			// node's container if necessary

			try {
					// set the text if the field matches it's regular expression.
					if ("NIL".equals(fieldRegEx) || matches(messageInfo, parser.getCurrentField(), fieldRegEx)) {
						// Paths always start from the document root; "NIL" skips the regular
						// expression check and the parser entirely.
						attribute = (Element)templateBuilderHelper.getAttribute(model.getRootElement(), path, type, createInstance, createDomainValue);
						templateBuilderHelper.setFieldText(attribute, fieldName, mapData, append, (char)separator);
					}
			} catch (TemplateBuildingException e) {
				throw IMSException.getIMSException("An error occurred while building the domain value " +
						"for the logical model.", e);
			}
		}
	}

	/**
	 * Gets the identity registry.
	 * @return the identity registry.
	 */
	public IdentityRegistry getIdentityRegistry() {
		return identityRegistry;
	}

	/**
	 * Sets the identity registry.
	 * @param identityRegistry the identity registry.
	 */
	public void setIdentityRegistry(IdentityRegistry identityRegistry) {
		if (identityRegistry == null) {
			throw new IllegalArgumentException(getClass().getName() + " requires object identity registry to be non-null");
		}
		this.identityRegistry = identityRegistry;
	}

	/**
	 * Gets the model used by the token mapper.
	 * @return the model used by the token mapper.
	 */
	public Document getModel() {
		return model;
	}

	/**
	 * Sets the model used by the token mapper.
	 * @param model the model used by the token mapper.
	 */
	public void setModel(Document model) {
		// Only null can fail here, since the parameter type is already Document.
		if (model == null || !(model instanceof Document)) {
			throw new IllegalArgumentException(getClass().getName() + " requires object model to be non-null and of type " + Document.class.getName());
		}
		this.model = model;
	}

	/**
	 * Returns whether the field matches the regular expression.
	 * Results are cached per field and regular expression.
	 * @param messageInfo the message info.
	 * @param field the field.
	 * @param regEx the regular expression.
	 * @return whether the field matches the regular expression.
	 */
	private boolean matches(HL7MessageInfo messageInfo, String field, String regEx) {
		// The key uses the generic regular expression, before conversion, so the conversion runs
		// once per field and expression.
		String key = field.length() + ":" + field + regEx;
		Boolean matches = matchesMap.get(key);

		if (matches == null) {
			// convert the generic regular expression to the message-specific form.
			regEx  = RegularExpressionHelper.genericToMessageSpecific(messageInfo, regEx);

			// String.matches needs the whole field to match. A null field throws
			// NullPointerException, and an invalid expression throws before any result is cached.
			matches = new Boolean(field.matches(regEx));
			matchesMap.put(key, matches);
		}
		return matches.booleanValue();
	}

}
