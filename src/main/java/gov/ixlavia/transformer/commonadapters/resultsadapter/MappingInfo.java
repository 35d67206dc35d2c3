package gov.ixlavia.transformer.commonadapters.resultsadapter;

import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.common.util.RegularExpressionHelper;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;
import gov.va.med.hds.hdr.transformer.hl7.mapping.IdentityRegistry;
import gov.va.med.hds.hdr.transformer.hl7.mapping.MapInfo;
import gov.va.med.hds.hdr.transformer.hl7.mapping.MapKey;
import gov.va.med.hds.hdr.transformer.hl7.mapping.MapKeyFactory;
import gov.va.med.hds.hdr.transformer.hl7.mapping.MappingFileMapInfo;
import gov.va.med.hds.hdr.transformer.hl7.mapping.MappingInfoMapKeyFactory;
import gov.va.med.hds.hdr.transformer.hl7.mapping.SegmentInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 *  A class for Mapping.txt files parsing and repository.
 *  
 *  One of any number of files that match the pattern classpath*:gov/va/med/hds/hdr/config/*.txt 
 *  can be selected for parsing and use in a particular HL7 outgoing message. 
 * 
 *  @see IdentityRegistry
 */
public class MappingInfo implements IdentityRegistry
{

	/**
	 * Column index of the template sub type (message type) in a mapping line.
	 */
	public static final int TEMP_SUB_TYPE = 0;

	// Mapping.txt column constants
	/// segment column
	public static final int SEG_COL = 1;
	/// segment name column
	public static final int SEGMENT_COL = 2;
	/// field number column
	public static final int FIELDNUM_COL = 3;
	/// nextfield column
	public static final int NEXTFIELD_COL = 4;
	/// skipflag column
	public static final int SKIPFLAG_COL = 5;
	/// appendfield column
	public static final int APPENDFIELD_COL = 4;
	/// separatefield column
	public static final int SEPARATEFIELD_COL = 5;
	/// fieldname column
	public static final int FIELDNAME_COL = 6;
	/// sourcetype column
	public static final int SOURCETYPE_COL = 7;
	/// attrinum column
	public static final int ATTRINUM_COL = 8;
	/// regex column
	public static final int REGEX_COL = 9;
	/// attribute column
	public static final int ATTRIBUTE_COL = 10;
	/// datatype column
	public static final int DATATYPE_COL = 11;
	/// attribtype column
	public static final int ATTRIBTYPE_COL = 12;
	/// compoval column
	public static final int COMPOVAL_COL = 13;
	/// escape column
	public static final int ESCAPE_COL = 14;
	/// new domain column
	public static final int NEW_DOMAIN_COL = 15;
	/// new instance column
	public static final int NEW_INSTANCE_COL = 16;
	/// comment column
	public static final int COMMENT_COL = 17;

	/// the comma string
	public final String MAP_COMMA = ",";
	/// the string for a dot (period)
	public static final String MAP_DOT = ".";
	/// String for Concatenation
	private static final String MAP_NAME_SEP = "_";
	// List of MSH types in the Mapping.txt file (that has been processed)	
	private List<String> msgTemplateNames;
	// A map of message types containing a map of segment types containing a map of attributes
	private Map<Object, Map<Object, Map<Object, List<AttributeMap>>>> mpMap;
	// A map of template names to the message types they contain
	private Map<String, List<String>> mpTemplateNames = null;
	// The registry containing the MapInfo objects
	private static Map<MapKey, List<MappingFileMapInfo>> registry = new Hashtable<MapKey, List<MappingFileMapInfo>>();
	// The file extension of the configuration file type we will use for parsing and
	// in the use case.
	private static final String FILE_EXTENSION = ".txt";

	// indices of segment identifiers for segmentIdentifierList's tokens
	private static final int SID_MESSAGE_TYPE = 0, SID_SEGMENT_TYPE = 1, SID_EXPRESSION = 2,
			SID_SEGMENT_NAME = 4, SID_GROUP_NAME = 5, SID_NEW_GROUP = 6;

	// indices of end group identifiers for endGroupIdentifierList's and endGroupIdentifierMap tokens
	private static final int EGID_MESSAGE_TYPE = 0, EGID_SEGMENT_TYPE = 1, EGID_EXPRESSION = 2, EGID_PARENTGROUPNAME = 4;

	// Singleton instance of the matcher
	private static final MappingInfo INSTANCE = new MappingInfo();

	// A map containing the Segment Identifier list in the Mapping.txt file
	private Map<String, List<SegmentInfo>> segmentIdentifierMap;
	// map containing the End Group Identifier list in the Mapping.txt file
	private Map<String, List<List<String>>> endGroupIdentifierMap = null;

	private MapKeyFactory mapKeyFactory = new MappingInfoMapKeyFactory();

	/**
	 * Returns an array of MapInfos that match the specified MapKey object
	 * @param mappingKey a MapKey object
	 * @return a MapInfo[] or an empty array
	 */
	public MapInfo[] getMapInfos(MapKey mappingKey)
	{
		List<?> list = registry.get(mappingKey);
		// A key that is not registered gives an empty array, never null.
		return list != null ? list.toArray(new MapInfo[0]) : new MapInfo[0];
	}

	/**
	 * Identify a segment based on the specified parameters
	 * @param messageInfo
	 * @param messageType
	 * @param previousSegmentType
	 * @param previousGroupName
	 * @param segmentText
	 * @return
	 */
	public SegmentInfo identifySegment(HL7MessageInfo messageInfo, String messageType,
			String previousSegmentType, String previousGroupName, String segmentText)
	{

		// End-group detection must run first. When a group ends, its parent group name replaces
		// previousGroupName, and the segment is then matched against identifiers of that parent
		// group.
		String groupName = getGroupEndGroupName(messageInfo, messageType, previousSegmentType, segmentText);
		boolean endGroup = groupName != null;
		previousGroupName = groupName != null ? groupName : previousGroupName;

		return getSegmentInfo(messageInfo, messageType, previousSegmentType, previousGroupName, segmentText, endGroup);
	}

	/**
	 * Return the MapKey that matches the specified arguments
	 * @param modelIdentifier model identifier
	 * @param messageInfo 
	 * @param previousSegmentType
	 * @param messageType
	 * @param fieldIndex
	 * @param componentIndex
	 * @param subcomponentIndex
	 * @return
	 */
	public MapKey identifyToken(String modelIdentifier, HL7MessageInfo messageInfo, String messageType,
			String previousSegmentType,
			int fieldIndex, int componentIndex, int subcomponentIndex)
	{

		// The six values are passed in this fixed order, with the indices boxed as Integer.
		return mapKeyFactory.create(new Object[] {
				modelIdentifier, messageType, previousSegmentType, new Integer(fieldIndex),
				new Integer(componentIndex), new Integer(subcomponentIndex) });
	}

	/**
	 * Returns the field position in string format.
	 * 
	 * @param i Component index
	 * @param j Subcomponent index
	 * @return A String representing the field position (of the specified component and subcomponent indices)
	 */
	public static String getPosition(int i, int j)
	{
		String position = null;
		// Component 0 stands for the whole field, whatever j is. For example, (0, 5) gives "0",
		// (3, 0) gives "3" and (3, 2) gives "3.2".
		if (i == 0)
		{
			position = String.valueOf(0);
		}
		else if (j == 0)
		{
			position = String.valueOf(i);
		}
		else
		{
			position = i + "." + j;
		}

		return position;
	}

	/**
	 * Get an instance of the mapping info object
	 * @return Always returns a non-null object
	 */
	public static MappingInfo getInstance()
	{
		return INSTANCE;
	}

	/**
	 * <code>MappingInfo</code> constructor.
	 * We will parse ALL Mapping.txt files found within the specified path only. 
	 * User selection will be applied separately.
	 * @throws IllegalArgumentException if the resources cannot be read
	 */
	private MappingInfo() {
		// Every collection must exist before loading, because loadMappingFile writes into all of
		// them.
		msgTemplateNames  = new ArrayList<String>();
		
		mpMap = new HashMap<Object, Map<Object, Map<Object, List<AttributeMap>>>>();
		segmentIdentifierMap = new HashMap<String, List<SegmentInfo>>();
		endGroupIdentifierMap = new HashMap<String, List<List<String>>>();
		mpTemplateNames = new HashMap<String, List<String>>();

		// Resource path to the location of domain-mapping files.
		Resource[] resources = null;
		PathMatchingResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();
		
		try
		{
			// classpath*: gathers matching files from every classpath root, and each file is
			// loaded in turn.
			resources = resourcePatternResolver
					.getResources("classpath*:gov/va/med/hds/hdr/config/*.txt");

			for (Resource resource : resources) {
				loadMappingFile(resource);
			}
		} catch (IOException e) {
			// This runs while INSTANCE is being created in the static initializer. A failure there
			// makes the class unusable in this class loader.
			throw new IllegalArgumentException("Invalid resource path.", e);
		}
	}

	/**
	 * Loads mapping information from the specified file
	 * @param mapFileResource resource
	 * @return the number of maps loaded
	 */
	private int loadMappingFile(Resource mapFileResource)
	{

		int nSuccess = 0;
		List<String[]> parsedMessageList = null;
		// This receives the template name from parseMappingData. It is empty if the resource does
		// not exist.
		StringBuffer szTemplateName = new StringBuffer();

		if (mapFileResource.exists())
		{
			parsedMessageList = parseMappingData(mapFileResource, szTemplateName);
		}

		// Each HL7 message type in the mapping data is a separate template
		HashMap<String, List<String[]>> msgTypes = new HashMap<String, List<String[]>>();
		// This keeps message types in the order their runs first appear. It is stored under the
		// template name even when the file gave no mapping lines.
		List<String> msgTypeNameList = new ArrayList<String>();
		
		int i = 0;
		// Lines are grouped by consecutive runs of column 0. Lines for one message type must be
		// contiguous to end up in one group.
		if (parsedMessageList != null && parsedMessageList.size() != 0)
		{
			int nMapFileLines = parsedMessageList.size();

			List<String[]> lMessageTypeLines = new ArrayList<String[]>();

			String[] nextline = parsedMessageList.get(i);
			Object msgTypeName = nextline[TEMP_SUB_TYPE];
			String currMsgType = msgTypeName.toString();
			lMessageTypeLines.add(nextline);

			i++;
			while (i < nMapFileLines)
			{
				nextline = parsedMessageList.get(i);
				msgTypeName = nextline[TEMP_SUB_TYPE];
				if (msgTypeName.toString().equals(currMsgType))
				{
					lMessageTypeLines.add(nextline);
				}
				else
				{
					msgTypes.put(currMsgType, lMessageTypeLines);
					msgTypeNameList.add(currMsgType);
					lMessageTypeLines = new ArrayList<String[]>();
					lMessageTypeLines.add(nextline);
					currMsgType = msgTypeName.toString();
				}
				i++;
			}
			if (lMessageTypeLines.size() > 0)
			{
				msgTypes.put(currMsgType, lMessageTypeLines);
				msgTypeNameList.add(currMsgType);
			}
		}
		
		// for each message type within the mapping file (template)
		Set<Map.Entry<String, List<String[]>>> set = msgTypes.entrySet();
		Iterator<Map.Entry<String, List<String[]>>> iter = set.iterator();

		while (iter.hasNext())
		{
			Map.Entry<String, List<String[]>> mapent = iter.next();

			List<String[]> msgTypeList = mapent.getValue();
			int nListLength = msgTypeList == null ? 0 : msgTypeList.size();
			String szMsgType = mapent.getKey();
			// For example, template "LAB" and type "ORU" give the mapping name "LAB_ORU". The
			// query methods below rebuild names in the same form.
			String mappingName = szTemplateName + MAP_NAME_SEP + szMsgType;
			if (buildMessageMap(mappingName, msgTypeList))
			{
				nSuccess++;
				msgTemplateNames.add(mappingName);
			}
		}

		// build a map of message types for each sending application to help user select
		// the correct mapping data.
		mpTemplateNames.put(szTemplateName.toString(), msgTypeNameList);

		return nSuccess;
	}

	/**
	 * Parses the mapping data
	 * @param mapFileResource the mapping data
	 * @param template receives the template name
	 * @return the parsed mapping lines
	 */
	private List<String[]> parseMappingData(Resource mapFileResource, StringBuffer template)
	{

		List<String[]> parsedMappings = new Vector<String[]>();
		List<SegmentInfo> parsedSegmentIdentifiers = null;
		List<List<String>> parsedEndGroupIndentifiers = null;

		BufferedReader br = null;

		try
		{
			br = new BufferedReader(new InputStreamReader(mapFileResource.getInputStream()));

			String fileLine = null;
			StringTokenizer strTok = null;
			List<String> vFields = null;

			while ((fileLine = br.readLine()) != null)
			{
				if (fileLine.startsWith("#"))
					continue;

				// Any non-comment line without a comma is taken as the template name. Several such
				// lines are concatenated into one name.
				if (fileLine.indexOf(MAP_COMMA) == -1)
				{
					// Name of template
					template.append(fileLine);
				}
				else
				{
					// StringTokenizer treats consecutive commas as one delimiter. An empty column
					// therefore shifts every later column one index to the left.
					strTok = new StringTokenizer(fileLine, MAP_COMMA);
					vFields = new Vector<String>();
					while (strTok.hasMoreTokens())
					{
						vFields.add(strTok.nextToken());
					}

					// A line is routed by these phrases appearing anywhere in it. Identifier lines
					// are keyed only by message type and segment type, so lines with the same key
					// from different files share one list.
					if (fileLine.indexOf("Segment Identifier") != -1)
					{
						SegmentInfo segmentInfo = new SegmentInfo(vFields.get(SID_MESSAGE_TYPE), vFields
								.get(SID_SEGMENT_TYPE), vFields.get(SID_SEGMENT_NAME), vFields.get(SID_EXPRESSION), vFields
								.get(SID_GROUP_NAME), "1".equals(vFields.get(SID_NEW_GROUP)));
						String key = segmentInfo.getMessageType() + MAP_NAME_SEP + segmentInfo.getSegmentType();
						parsedSegmentIdentifiers = segmentIdentifierMap.get(key);
						if (parsedSegmentIdentifiers == null)
						{
							parsedSegmentIdentifiers = new Vector<SegmentInfo>();
							segmentIdentifierMap.put(key, parsedSegmentIdentifiers);
						}
						parsedSegmentIdentifiers.add(segmentInfo);
					}
					else if (fileLine.indexOf("End Group") != -1)
					{

						String key = vFields.get(EGID_MESSAGE_TYPE) + MAP_NAME_SEP + vFields.get(EGID_SEGMENT_TYPE);
						parsedEndGroupIndentifiers = endGroupIdentifierMap.get(key);
						if (parsedEndGroupIndentifiers == null)
						{
							parsedEndGroupIndentifiers = new Vector<List<String>>();
							endGroupIdentifierMap.put(key, parsedEndGroupIndentifiers);
						}
						parsedEndGroupIndentifiers.add(vFields);
					}
					else
					{
						parsedMappings.add(vFields.toArray(new String[vFields.size()]));
					}
				}
			}
		}
		catch (Exception e)
		{
			// One catch covers opening the stream and every parsing step. Lines collected before
			// the failure are still returned unless this call throws.
			IMSException.getIMSException("An error occurred while parsing the mapping file.", e);
		}
		finally
		{
			if (br != null)
			{
				try
				{
					// A failure while closing is ignored so it cannot replace the parse result.
					br.close();
				}
				catch (IOException ioe)
				{
				}
			}
		}

		return parsedMappings;
	}

	/**
	 * Method to build the map structures.
	 * 
	 * @param msgType Message for which the map has to be built
	 * @param parsedMsgList List of lines read from the Mapping.txt file
	 * @return true if the map is built
	 */
	private boolean buildMessageMap(Object msgType, List<String[]> parsedMsgList)
	{
		boolean bSuccess = true;

		List<Object> segmentNmList = new ArrayList<Object>();
		Map<Object, Map<Object, List<AttributeMap>>> mpSegMap = new HashMap<Object, Map<Object, List<AttributeMap>>>();
		// Check for the existence of the map for the same message
		if (!(mpMap.containsKey(msgType)))
		{
			// Get all the lines for the input message
			int rowCount = parsedMsgList.size();
			int i = 0;
			List<String[]> fieldList = new ArrayList<String[]>();

			// This needs a non-empty list. The caller guarantees that, because it only runs for
			// message types that were found in the lines.
			String[] nextline = parsedMsgList.get(i);
			Object segmentName = nextline[SEGMENT_COL];
			segmentNmList.add(segmentName);
			fieldList.add(parsedMsgList.get(0));
			i++;
			while (i < rowCount)
			{
				Object[] oLine = parsedMsgList.get(i);
				Object nextSegmentName = oLine[SEGMENT_COL];
				// Segments are grouped by consecutive runs of column 2. A segment name that
				// appears again later replaces the map built for its earlier run.
				if (nextSegmentName.equals(segmentName))
				{
					// If the segment has not changed add the line to the segment list
					fieldList.add(parsedMsgList.get(i));
				}
				else
				{
					// It is a new segment so build the current segment list
					// and initialize a new segment list for the new segment
					mpSegMap.put(segmentName, buildSegmentMap(msgType, segmentName, fieldList));
					segmentName = nextSegmentName;
					segmentNmList.add(segmentName);
					fieldList = new ArrayList<String[]>();
					fieldList.add(parsedMsgList.get(i));
				}
				i++;
			}
			mpSegMap.put(segmentName, buildSegmentMap(msgType, segmentName, fieldList));
			if (segmentNmList.size() == 0)
			{
				bSuccess = false;
			}
			mpMap.put(msgType, mpSegMap);
		}

		return bSuccess;
	}

	/**
	 * Method to build a map with all the fields in a segment.
	 * 
	 * @param msgType Message for which the map is being built
	 * @param segName Name of the segment for which the map is being built
	 * @param fieldList List of lines from the Mapping.txt file for the current segment
	 * @return segmentMap Map for the current segment
	 */
	private Map<Object, List<AttributeMap>> buildSegmentMap(Object msgType, Object segName, List<String[]> fieldList)
	{
		Map<Object, List<AttributeMap>> mpFldMap = new HashMap<Object, List<AttributeMap>>();

		int rowCount = fieldList.size();
		int i = 0;
		List<Object> fieldNumList = new ArrayList<Object>();
		List<String[]> attribList = new ArrayList<String[]>();

		Object[] oLine = fieldList.get(i);
		Object fieldNum = oLine[FIELDNUM_COL];
		fieldNumList.add(fieldNum);
		attribList.add(fieldList.get(0));

		i++;
		while (i < rowCount)
		{
			oLine = fieldList.get(i);
			Object nextFieldNum = oLine[FIELDNUM_COL];
			// Fields are grouped by consecutive runs of column 3. The keys stay as the strings
			// read from the file.
			if (nextFieldNum.equals(fieldNum))
			{
				// If the field has not changed add the line to the field list
				attribList.add(fieldList.get(i));
			}
			else
			{
				// It is a new field so build the current field list
				// and initialize a new field list for the new field
				mpFldMap.put(fieldNum, buildFieldMap(msgType, segName, fieldNum, attribList));
				fieldNum = nextFieldNum;
				fieldNumList.add(fieldNum);
				attribList = new ArrayList<String[]>();
				attribList.add(fieldList.get(i));
			}
			i++;
		}

		mpFldMap.put(fieldNum, buildFieldMap(msgType, segName, fieldNum, attribList));
		return mpFldMap;
	}

	/**
	 * @param msgType
	 * @param segName
	 * @param fldNum
	 * @param attribLineList
	 * @return List of all the attributes in the current field
	 */
	private List<AttributeMap> buildFieldMap(Object msgType, Object segName, Object fldNum,
			List<String[]> attribLineList)
	{

		int rowCount = attribLineList.size();
		int i = 0;
		List<String[]> attribList = new ArrayList<String[]>();
		List<Object> attribNumList = new ArrayList<Object>();

		AttributeMap attributeObject = null;
		List<AttributeMap> attribObjectList = new ArrayList<AttributeMap>();

		// Initialize for the first attribute
		Object[] oLine = attribLineList.get(i);
		Object attribNum = oLine[ATTRIBUTE_COL];
		attribNumList.add(attribNum);
		attribList.add(attribLineList.get(0));
		i++;
		while (i < rowCount)
		{
			Object[] od = attribLineList.get(i);
			Object tempAttribNum = od[ATTRIBUTE_COL];

			// Attributes are grouped by consecutive runs of column 10. Each finished run becomes
			// one AttributeMap and is registered right away.
			if (tempAttribNum.equals(attribNum))
			{
				attribList.add(attribLineList.get(i));
				i++;
			}
			else
			{
				// It is a new attribute so build the current attribute lines list
				// and initialize a new attribute list for the new attribute
				attributeObject = new AttributeMap();
				attributeObject.setAttribList(attribList);
				attributeObject.setAttribNm(attribNum);
				attribObjectList.add(attributeObject);
				attribNum = tempAttribNum;
				attribList = new ArrayList<String[]>();
				attribList.add(attribLineList.get(i));
				attribNumList.add(tempAttribNum);

				// Keep a reference to the entry in the registry for future value dressing.
				buildRegistryEntry((String) msgType, (String) segName, (String) fldNum, attributeObject);

				i++;
			}

		}
		attributeObject = new AttributeMap();
		attributeObject.setAttribList(attribList);
		attributeObject.setAttribNm(attribNum);
		attribObjectList.add(attributeObject);

		// Keep a reference to the entry in the registry for future value dressing.
		buildRegistryEntry((String) msgType, (String) segName, (String) fldNum, attributeObject);

		return attribObjectList;
	}

	/**
	 * Populates an entry in the mapping registry.
	 * @param messageType
	 * @param segmentName
	 * @param fieldIdx
	 * @param attrMap
	 */
	private void buildRegistryEntry(String messageType, String segmentName, String fieldIdx, AttributeMap attrMap)
	{
		// Every line of the attribute gets its own registry entry. Entries build up across all
		// loaded files because the registry is static, and repeated keys add to the same list.
		for (int i = 0; i < attrMap.mapSize; i++)
		{
			// Index value
			String idx = attrMap.getAttributeLine(i)[ATTRINUM_COL];
			
			// Append ".0" if there is no decimal in the index value. For example if the
			// value is 1 make it 1.0. This presumes fields and indices are integer values.
			if(idx.indexOf('.') == -1){
				// For example, an index of "2" becomes "2.0" while "2.1" stays as it is. This
				// keeps every key at three dot-separated parts.
				idx  += ".0";
			}
			
			// Fully qualified position is the field position + a '.' + the idx (which may be either 
			// a component (subfield) position or sub-subfield position)
			String position = fieldIdx + "."+ idx;

			MapKey key = new MapKey();
			// For example, message type "LAB_ORU", segment "OBX", field "5" and index "2" give the
			// id "LAB_ORU_OBX_5.2.0".
			key.setId(messageType + "_" + segmentName + "_" + position);
			
			List<MappingFileMapInfo> mapInfos = registry.get(key);
			if (mapInfos == null)
			{
				mapInfos = new ArrayList<MappingFileMapInfo>();
				registry.put(key, mapInfos);
			}
			mapInfos.add(new MappingFileMapInfo(attrMap.getAttributeLine(i)));
		}
	}

	/**
	 * Returns the segment information, given the specified parameters.
	 * 
	 * @param messageInfo
	 * @param messageType
	 * @param segmentType
	 * @param groupName
	 * @param segmentText
	 * @param endGroup
	 * @return A SegmentInfo object containing the segment identifying information
	 */
	public SegmentInfo getSegmentInfo(HL7MessageInfo messageInfo, String messageType, String segmentType,
			String groupName, String segmentText, boolean endGroup)
	{
		SegmentInfo segmentInfo = null;

		String key = messageType + MAP_NAME_SEP + segmentType;
		List sids = segmentIdentifierMap.get(key);
		if (sids != null)
		{
			Iterator iter = sids.iterator();
			while (iter.hasNext())
			{
				SegmentInfo si = (SegmentInfo) iter.next();
				// This sets the flag on the stored SegmentInfo before matching, so the clone below
				// carries the caller's endGroup value. The stored object keeps the last value set.
				si.setEndGroup(endGroup);
				String expression = RegularExpressionHelper.genericToMessageSpecific(messageInfo, si.getIdentifyingExpression());
				// This is a whole-string regex match, and the first identifier in file order wins.
				// groupName must be non-null whenever an expression matches, because equals is
				// called on it.
				if (segmentText != null && segmentText.matches(expression) && groupName.equals(si.getGroupName()))
				{
					// A clone is returned so the caller cannot change the entry kept in
					// segmentIdentifierMap.
					segmentInfo = (SegmentInfo) si.clone();
					break;
				}
			}
		}

		return segmentInfo;
	}

	/**
	 * Return the group name that ends based on the specified paramters.
	 * @param messageInfo HL7 message information containing field/component/subcomponent delimiters.
	 * @param messageType
	 * @param segmentType
	 * @param segmentText
	 * @return The name of the group in which the current segment belongs to
	 * TODO refactor such that msg type and segment type are specified together like other methods here
	 */

	public String getGroupEndGroupName(HL7MessageInfo messageInfo, String messageType, String segmentType,
			String segmentText)
	{
		String parentGroup = null;

		List egids = endGroupIdentifierMap.get(messageType + MAP_NAME_SEP + segmentType);
		if (egids != null)
		{
			Iterator iter = egids.iterator();
			Vector fields = null;

			while (iter.hasNext())
			{
				fields = (Vector) iter.next();
				String expression = RegularExpressionHelper.genericToMessageSpecific(messageInfo,
						(String) fields.get(EGID_EXPRESSION));

				// There is no break, so when several end-group expressions match, the last one in
				// file order sets the parent group.
				if ((segmentText != null) && segmentText.matches(expression))
				{
					// Column 4 of an "End Group" line names the group that the segment falls back
					// to.
					parentGroup = (String) fields.get(EGID_PARENTGROUPNAME);
				}
			}
		}

		return parentGroup;
	}

	/**
	 * Method to get all the templates that are available, optionally only those containing the given message type.
	 * 
	 * @return Array of template names, or null if none match.
	 */
	public String[] getTemplates(String msgType)
	{

		String[] names = new String[mpTemplateNames.size()];
		Set set = mpTemplateNames.entrySet();
		Iterator iter = set.iterator();
		int i = 0;
		boolean bGotIt = true;

		while (iter.hasNext())
		{
			Map.Entry mapent = (Map.Entry) iter.next();
			String tempName = mapent.getKey().toString();
			// Without a message type every template is kept. Otherwise a template is kept only if
			// its message-type list contains msgType, ignoring case.
			if (msgType != null)
			{
				bGotIt = false;
				String[] aTypes = getSendingAppNames(tempName);
				if (aTypes != null)
				{
					for (int j = 0; j < aTypes.length; j++)
					{
						if (aTypes[j].equalsIgnoreCase(msgType))
						{
							bGotIt = true;
							break;
						}
					}
				}
			}
			if (bGotIt)
			{
				names[i++] = tempName;
			}
		}

		// The method returns a trimmed array when only some templates match, and the full array
		// when all match. It returns null when none match. With no templates loaded, i and the
		// size are both 0, so an empty array is returned.
		if (i > 0 && i != mpTemplateNames.size())
		{
			String[] trimmed = new String[i];
			for (int k = 0; k < i; k++)
			{
				trimmed[k] = names[k];
			}
			return trimmed;
		}
		else if (i == mpTemplateNames.size())
		{
			return names;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Get all possible template names from list of parsed message types by reviewing last characters in the message to
	 * acertain the type of template that needs to be chosen.
	 * 
	 * @param mapType Last characters of every MSH message type to determine which template to pick from
	 * @return Array of template names of type mapType
	 */
	public String[] getFTemplateNames(String mapType)
	{

		Object[] names = msgTemplateNames.toArray();
		String[] result = new String[names.length];

		// With no mapType, all names are returned, which is an empty array when none were loaded.
		if (mapType == null)
		{
			for (int i = 0; i < names.length; i++)
			{
				result[i] = names[i].toString();
			}
			return result;
		}
		else
		{

			int idx = 0;
			String tempName = null;

			for (int i = 0; i < names.length; i++)
			{
				// Names are matched by suffix, ignoring case, so "oru" matches "LAB_ORU". A
				// mapType longer than any stored name makes substring throw.
				tempName = names[i].toString().substring(names[i].toString().length() - mapType.length());
				if (tempName.equalsIgnoreCase(mapType))
					result[idx++] = names[i].toString();
			}

			if (idx == 0)
				return null;
			else
			{
				String[] trimmed = new String[idx];
				for (int i = 0; i < idx; i++)
				{
					trimmed[i] = result[i];
				}
				return trimmed;
			}
		}
	}

	/**
	 * Retrieve the sending application names.
	 * 
	 * @param templateName Template names
	 * @return Array of application names
	 */
	public String[] getSendingAppNames(String templateName)
	{

		if (templateName == null)
			return null;

		List apps = (ArrayList) mpTemplateNames.get(templateName);
		if (apps == null)
			return null;

		String[] names = new String[apps.size()];

		for (int i = 0; i < apps.size(); i++)
		{
			names[i] = (String) apps.get(i);
		}
		return names;
	}

	/**
	 * Retrieve the sending application names of all given templates.
	 * 
	 * @param templateNames Array of template names
	 * @return Array of application names
	 */
	public String[] getSendingAppNames(String[] templateNames)
	{

		if (templateNames == null || templateNames.length == 0)
			return null;

		List<String> apps = mpTemplateNames.get(templateNames[0]);
		if (apps == null)
			return null;

		// work on a copy so the stored lists are not modified
		apps = new ArrayList<String>(apps);
		if (templateNames.length > 1)
		{
			for (int i = 1; i < templateNames.length; i++)
			{
				// Every name after the first must be a known template, because the list added here
				// is not checked for null. Duplicate message types are kept.
				apps.addAll(mpTemplateNames.get(templateNames[i]));
			}
		}

		String[] names = new String[apps.size()];

		for (int i = 0; i < apps.size(); i++)
		{
			names[i] = apps.get(i);
		}
		return names;
	}

	/**
	 * Retrieve the mapping templates name depending on the message type.
	 * 
	 * @param msgType Message type
	 * @return template name
	 */
	public String getTemplateName(String msgType)
	{
		return getTemplateName(null, msgType);
	}

	/**
	 * Retrieve the mapping templates name depending on the template and message type.
	 * 
	 * @param tempName Template type
	 * @param msgType Message type
	 * @return template name
	 */
	public String getTemplateName(String tempName, String msgType)
	{
		if (tempName == null)
		{
			String[] tempList = getTemplates(msgType);
			// A template is chosen only when exactly one template contains the message type. No
			// match or several matches give null.
			if (tempList != null && tempList.length == 1)
				return tempList[0];
			else
				return null;
		}
		else
			return tempName + MAP_NAME_SEP + msgType;
	}

	/**
	 * Public method to retrieve all mapped fields for the passed in message type and segment name.
	 * 
	 * @param msgType Message type
	 * @param segmentNm Segment name
	 * @return List of all mapped fields
	 */
	public List getMappedFieldsForSegment(String msgType, String segmentNm)
	{
		return getMappedFieldsForSegment((Object) msgType, (Object) segmentNm);
	}

	/**
	 * Public method to retrieve all mapped fields for the passed in message type and segment name.
	 * 
	 * @param msgType Message type
	 * @param segmentNm Segment name
	 * @return List of all mapped fields
	 */
	public List<String> getMappedFieldsForSegment(Object msgType, Object segmentNm)
	{
		List<String> fieldList = null;
		Object msgName = msgType;

		// If the templates names are available pick just one
		if (msgType.toString().length() < 6)
		{
			String[] tempList = getFTemplateNames(msgType.toString());
			// If there is just one template name, use it
			if (tempList != null && tempList.length == 1)
			{
				msgName = tempList[0];
			}
		}

		// Check if the msg type is available
		if (mpMap.containsKey(msgName))
		{
			Map mpSeg = mpMap.get(msgName);
			// Check if the segment name is available
			if (mpSeg.containsKey(segmentNm))
			{
				Map mpFld = (Map) mpSeg.get(segmentNm);
				fieldList = getMapKeys(mpFld);
			}
		}
		return fieldList;
	}

	/**
	 * Public method to retrieve all mapped fields for the passed in message template type, message type and segment
	 * name.
	 * 
	 * @param tempType Template type
	 * @param msgType Message type
	 * @param segmentNm Segment name
	 * @return List of all mapped fields
	 */
	public List getMappedFieldsForSegment(String tempType, String msgType, String segmentNm)
	{
		return getMappedFieldsForSegment((Object) (tempType + MAP_NAME_SEP + msgType), (Object) segmentNm);
	}

	/**
	 * @param msgType
	 * @return List
	 */
	public List getSegmentsForMsgType(String msgType)
	{
		return getSegmentsForMsgType((Object) msgType);
	}

	/**
	 * Public method to retrieve all the segments for the passed in message type.
	 * 
	 * @param msgType Message type
	 * @return List of all segments
	 */
	public List getSegmentsForMsgType(Object msgType)
	{
		List segmentNmList = null;
		Object msgName = msgType;

		// If the templates names are available pick just one
		if (msgType.toString().length() < 6)
		{
			String[] tempList = getFTemplateNames(msgType.toString());
			// If there is just one template name, use it
			if (tempList != null && tempList.length == 1)
			{
				msgName = tempList[0];
			}
		}

		// Check if the msg type is available
		if (mpMap.containsKey(msgName))
		{
			segmentNmList = getMappedSegments(msgName.toString());
		}
		return segmentNmList;
	}

	/**
	 * Public method to retrieve all the segments for the passed in template and message type.
	 * 
	 * @param tempName Template name
	 * @param msgType Message type
	 * @return List of all segments
	 */
	public List getSegmentsForMsgType(String tempName, String msgType)
	{
		return getSegmentsForMsgType((Object) (tempName + MAP_NAME_SEP + msgType));

	}

	/**
	 * Public method to retrieve all the fields for the passed in message type and segment name.
	 * 
	 * @param msgType Message type
	 * @param segmentNm Segment name
	 * @param fieldNum Field number
	 * @return List of attributes under the current field
	 */
	public List getFieldMap(String msgType, String segmentNm, int fieldNum)
	{
		// The number is turned into a string, because the keys built from the file are strings.
		return getFieldMap(msgType, segmentNm, String.valueOf(fieldNum));

	}

	/**
	 * Public method to retrieve all the fields for the passed in message type and segment name.
	 * 
	 * @param msgType Message type
	 * @param segmentNm Segment name
	 * @param fieldNum Field number
	 * @return List of attributes under the current field
	 */
	public List getFieldMap(Object msgType, Object segmentNm, Object fieldNum)
	{
		List attribObjectList = null;
		Object msgName = msgType;

		// If the templates names are available pick just one
		if (msgType.toString().length() < 6)
		{
			String[] tempList = getFTemplateNames(msgType.toString());
			// If there is just one template name, use it
			if (tempList != null && tempList.length == 1)
			{
				msgName = tempList[0];
			}
		}

		// Check if the msg type is available
		if (mpMap.containsKey(msgName))
		{
			Map mpSegmntNm = mpMap.get(msgName);
			// Check if the segment name is available
			if (mpSegmntNm.containsKey(segmentNm))
			{
				Map mpFieldNm = (Map) mpSegmntNm.get(segmentNm);
				// Check if the field number is available
				if (mpFieldNm.containsKey(fieldNum))
				{
					attribObjectList = (List) mpFieldNm.get(fieldNum);
				}
			}
		}

		return attribObjectList;
	}

	/**
	 * Public method to retrieve all the fields for the passed in template, message type and segment name.
	 * 
	 * @param tempName Template name
	 * @param msgType Message type
	 * @param segmentNm Segment name
	 * @param fieldNum Field name as a string
	 * @return List of attributes under the current field
	 */
	public List getFieldMap(String tempName, String msgType, String segmentNm, String fieldNum)
	{
		return getFieldMap(tempName + MAP_NAME_SEP + msgType, segmentNm, fieldNum);

	}

	/**
	 * Public method to retrieve all the segments for the passed in message type.
	 * 
	 * @param msgType Message type
	 * @return List of all segments
	 */
	public List<String> getMappedSegments(Object msgType)
	{

		List<String> segList = null;
		Object msgName = msgType;

		// If the templates names are available pick just one
		if (msgType.toString().length() < 6)
		{
			String[] tempList = getFTemplateNames(msgType.toString());
			// If there is just one template name, use it
			if (tempList != null && tempList.length == 1)
			{
				msgName = tempList[0];
			}
		}

		// Check if the msg type is available
		if (mpMap.containsKey(msgName))
		{
			Map<Object, Map<Object, List<AttributeMap>>> mpSegs = mpMap.get(msgName);
			segList = getMapKeys(mpSegs);
		}
		return segList;
	}

	/**
	 * @param tempName
	 * @param msgType
	 * @return List
	 */
	public List getMappedSegments(Object tempName, Object msgType)
	{
		// This joins the two names with "_" before the lookup, for example "LAB" and "ORU" give
		// "LAB_ORU".
		return getMappedSegments(tempName.toString() + MAP_NAME_SEP + msgType.toString());
	}

	/**
	 * Returns an ordered list of fields that has a corresponding mapping definition and attribute list.
	 * 
	 * @param msgType
	 *            Message type for which the list is being requested
	 * @param segmentNm
	 *            Current segment name from which the list of fields are being extracted. This is not sequential.
	 * @return A list of mapped fields for the current segment
	 */
	public List getMappedFields(String msgType, String segmentNm)
	{
		List<String> fieldList = null;

		List<String> segList = null;

		String msgName = msgType;

		List result = null;
		if (msgType.length() < 6)
		{

			// Unlike the other lookups, an ambiguous short name returns null here instead of being
			// looked up as it is.
			String[] tempList = getFTemplateNames(msgType);
			if (tempList != null && tempList.length == 1)
			{
				msgName = tempList[0];
				segList = getMappedSegments(msgName);
			}
			else
				segList = null;
		}
		else
		{
			segList = getMappedSegments(msgType);
		}

		if (segList != null)
		{
			Map segMap = mpMap.get(msgName);
			// This is null when the segment is unknown, and getMapKeys then returns null.
			Map fldMap = (Map) segMap.get(segmentNm);
			fieldList = getMapKeys(fldMap);
		}

		return fieldList;
	}

	/**
	 * @param tempName
	 * @param msgType
	 * @param segmentNm
	 * @return List
	 */
	public List getMappedFields(String tempName, String msgType, String segmentNm)
	{
		return getMappedFields(tempName + MAP_NAME_SEP + msgType, segmentNm);
	}

	/**
	 * @param mMap map whose keys are listed
	 * @return list of keys in the map, sorted numerically if the first key is numeric
	 */
	private List<String> getMapKeys(Map<Object, ? extends Object> mMap)
	{
		int nSort = 0;
		if (mMap == null)
			return null;

		Object[] array = null;
		List<String> lList = null;

		if (nSort != 0)
		{
			TreeMap<Object, Object> tMap = new TreeMap<Object, Object>(mMap);
			array = tMap.keySet().toArray();
		}
		else
		{
			array = mMap.keySet().toArray();
		}

		// use the first key to see if all are numeric
		int x = -1;
		try
		{
			// The first key alone decides the ordering. If it parses as a non-negative integer,
			// every key is parsed as an integer below, so one non-numeric key in a numeric map
			// throws NumberFormatException. An empty map makes array[0] throw, which is caught
			// here; x stays -1 and the result is an empty list.
			Integer y = new Integer((String) array[0]);
			x = y.intValue();
		}
		catch (Exception e)
		{
		}

		lList = new ArrayList<String>();
		// A negative first key, such as "-5", leaves x below zero, so the keys are returned
		// unsorted in the map's own order.
		if (x >= 0)
		{
			// Numeric keys are sorted by value rather than as text. For example, "10", "2", "1"
			// come back as "1", "2", "10". A key such as "02" is returned as "2" after the round
			// trip through Integer.
			TreeSet<Integer> tSet = new TreeSet<Integer>();

			for (int i = 0; i < array.length; i++)
			{
				tSet.add(new Integer((String) array[i]));
			}

			array = tSet.toArray();

			for (int i = 0; i < array.length; i++)
			{
				String keyName = ((Integer) array[i]).toString();
				lList.add(keyName);
			}

		}
		else
		{
			for (int i = 0; i < array.length; i++)
			{
				String keyName = (String) array[i];
				lList.add(keyName);
			}
		}
		return lList;
	}
}
