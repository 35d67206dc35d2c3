/*
 * Maps one data token onto a template object graph. For each mapping-file row registered under the
 * map key, it reads the path, type, field name and flags from fixed columns of that row. A helper
 * built over a ReflectionObjectBuilderDelegate then finds or creates the target attribute and
 * writes the data's string form into the named field. The registry and template are fixed at
 * construction, and the helper is reused for every call.
 */
package gov.va.med.hds.hdr.transformer.hl7.mapping.reflection;

import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.transformer.hl7.mapping.IdentityRegistry;
import gov.va.med.hds.hdr.transformer.hl7.mapping.MapInfo;
import gov.va.med.hds.hdr.transformer.hl7.mapping.MapKey;
import gov.va.med.hds.hdr.transformer.hl7.mapping.MappingFileMapInfo;
import gov.va.med.hds.hdr.transformer.hl7.mapping.TokenMapper;
import gov.va.med.hds.hdr.transformer.template.ReflectionObjectBuilderDelegate;
import gov.va.med.hds.hdr.transformer.template.TemplateBuilderHelper;
import gov.va.med.hds.hdr.transformer.template.TemplateBuildingException;

/**
 * Token Mapping that uses Java reflection to build the model. Model is
 * constructed using model access methods.
 */
public class ObjectTokenMapper implements TokenMapper {

	private Object template;
	private String templateName;
	private IdentityRegistry identityRegistry;
	private TemplateBuilderHelper templateBuilderHelper;
	
	/**
	 * Creates a token mapper that builds the given template object.
	 */
	public ObjectTokenMapper(String templateName, IdentityRegistry identityRegistry, Object template) throws Exception {
		
		super();
		
		if (identityRegistry == null) {
			// Only the registry is checked here; templateName and template are stored as given.
			throw new IllegalArgumentException(ObjectTokenMapper.class.getName() + " requires the identity registry parameter to be non-null.");
		}
		this.identityRegistry = identityRegistry;
		this.templateName = templateName;
		this.template = template;
		
		templateBuilderHelper = new TemplateBuilderHelper(new ReflectionObjectBuilderDelegate());
	}
	
	
	
	/**
	 * Maps token.
	 */
	public void mapToken(MapKey mapKey, Object data) {
		
		if (data == null) {
			throw new IllegalArgumentException(getClass().getName() + " requires object data to be non-null.");
		}
		
		String mapData = data.toString();
		// An empty array means the token is mapped nowhere and the call returns quietly.
		MapInfo[] mapInfos = identityRegistry.getMapInfos(mapKey);
		
		MappingFileMapInfo mapInfo = null;
		String [] mappingLine = null;
		
		for (int i = 0; i < mapInfos.length; i++) {
			// Assumes every registered MapInfo is a MappingFileMapInfo; any other kind throws
			// ClassCastException.
			mapInfo = (MappingFileMapInfo)mapInfos[i];
			mappingLine = mapInfo.getMappingLine();
			
			String path = mappingLine[10];
			// A flag is true only for the exact string "1"; any other value gives false.
			boolean createInstance = "1".equals(mappingLine[16]);
			boolean createAttribute = "1".equals(mappingLine[15]);
			boolean append = "1".equals(mappingLine[4]);
			// The column holds a character code that is cast to char below, so 44 becomes ',';
			// non-numeric text throws NumberFormatException.
			int separator = Integer.parseInt(mappingLine[5]);
			String attrNum = mappingLine[8];
			String fieldName = mappingLine[12];
			String fieldRegEx = mappingLine[9];
			String type = mappingLine[11];
			String sourceType = mappingLine[7];
			
			try {

				Object attribute = templateBuilderHelper.getAttribute(template, path, type, createInstance, createAttribute);
				templateBuilderHelper.setFieldText(attribute, fieldName, sourceType, mapData, append, (char)separator);
			
			} catch (TemplateBuildingException tbe) {
				// The wrapped exception ends the loop, so rows after the failing one are not
				// mapped.
				throw IMSException.getIMSException("Error build object graph.", tbe);
			}
		}
	}
}
