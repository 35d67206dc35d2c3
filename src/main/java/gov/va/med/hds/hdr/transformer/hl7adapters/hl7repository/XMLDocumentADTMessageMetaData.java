package gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * <b>Title:</b> This class encapsulates an XML document 
 * representing meta data about a clinical ADT message.<br>
 * <b>Description:</b> Provides getters that read the meta data values 
 * out of the XML document using XPath expressions.
 *
 */
public class XMLDocumentADTMessageMetaData
{
	// xpath expressions
	private static String XP_SENDINGAPP = 
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='sendingApplication' and @type='PlainText']/field[@name='value']";		
	
	/**
	 * Every expression selects under the adt instance typed AdmitDischargeTransfer. Both the
	 * attribute name and its type must match, so a value stored with a different type reads as
	 * null.
	 */
	private static String XP_MESSAGETYPE =
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='messageType' and @type='PlainText']/field[@name='value']";
	
	private static String XP_ADTTYPE =
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='adtType' and @type='PlainText']/field[@name='value']";
	
	private static String XP_SENDINGFACILITY =
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='sendingFacility' and @type='PlainText']/field[@name='value']";
	
	private static String XP_VERSION =
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='version' and @type='PlainText']/field[@name='value']";
	
	private static String XP_CLINICALLYRELEVANTDATE =
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='clinicallyRelevantDate' and @type='DateTime']/field[@name='value']";
	
	private static String XP_CLINICALID =
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='clinicalId' and @type='DateTime']/field[@name='value']";
	
	private static String XP_ONE_DFN =
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='dfn' and @type='PlainText']/field[@name='value']";
	
	private static String XP_ONE_STID =
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='stid' and @type='PlainText']/field[@name='value']";
	
	private static final String XP_TO_ICN = 
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='toICN' and @type='PlainText']/field[@name='value']";		
	
	private static final String XP_TO_STID = 
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='toStId' and @type='PlainText']/field[@name='value']";		
	
	private static final String XP_TO_DFN = 
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='toDFN' and @type='PlainText']/field[@name='value']";		
	
	private static final String XP_TO_SSN = 
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='toSSN' and @type='PlainText']/field[@name='value']";			
	
	private static final String XP_TO_LNM = 
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='toLNM' and @type='PlainText']/field[@name='value']";			
	
	private static final String XP_TO_FNM = 
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='toFNM' and @type='PlainText']/field[@name='value']";			
	
	private static final String XP_TO_MNM = 
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='toMNM' and @type='PlainText']/field[@name='value']";	
	
	private static String XP_TO_DOB = 
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='toDOB' and @type='DateTime']/field[@name='value']";	
	
	private static final String XP_MESSAGECONTROLID =
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='messageControlId' and @type='PlainText']/field[@name='value']";
	
	/**
	 * The pid-domain mapping methods return these constants in place of the station id itself.
	 */
	protected static final String XP_WHATCODE_DOMAIN = "FHIE.GOV/VA0";	

	protected static final String XP_DOD_DOMAIN = "FHIE.GOV/DOD0";

	
	// data
	protected Document metaData = null;

	/**
	 * Constructor that takes in a document containing meta data about the 
	 * ADT message and constructs the appropriate object to allow access to it.
	 * @param metaData
	 */
	public XMLDocumentADTMessageMetaData(Document metaData) 
	{
		// The document is held, not copied. It must be non-null, because every getter calls
		// selectSingleNode on it.
		this.metaData = metaData;
	}

	/**
	 * This returns the text of the first node that matches, or null when nothing matches. An empty
	 * element gives an empty string, not null. The XPath is evaluated again on every call, and
	 * nothing is cached.
	 */
	protected String getDocumentData(String xpath)
	{
		String retVal = null;
		@SuppressWarnings("unused")
		long start = System.currentTimeMillis();
		
		Node node = metaData.selectSingleNode(xpath);
		
		if(node!=null)
		{
			retVal = node.getText();
		}
				
		return retVal;
	}
	
	/**
	 * @return the dFN
	 */
	public String getLocalId()
	{
		return getDocumentData(XP_ONE_DFN);
	}	
	
	/**
	 * @return Constant value containing the HDR WHAT code for the originating 
	 * domain.
	 */
	public String getDomain()
	{
		// This is always the VA constant, whatever the document contains.
		return XP_WHATCODE_DOMAIN;
	}
	
	/**
	 * @return the DoD domain if the destination station is a DoD station,
	 * otherwise the VA domain.
	 */
	public String getFromToPidDomain()
	{
		// Only 200HD and 200CH give the DoD domain. Every other value, including null when toStId
		// is absent, gives the VA domain. Calling equals on the literal keeps a null domain from
		// throwing.
		String domain = getToPidDomain();
		
		if("200HD".equals(domain) || "200CH".equals(domain))
		{
			domain = XP_DOD_DOMAIN;
		}
		else
		{
			domain = XP_WHATCODE_DOMAIN;
		}
		
		return domain;
	}

	/**
	 * @return the pidDomain
	 */
	public String getPidDomain()
	{
		// This returns the stid value as stored, never one of the domain constants.
		return getDocumentData(XP_ONE_STID);
	}
	
	/**
	 * @return the sendingApplication
	 */
	public String getSendingApplication() 
	{
		return getDocumentData(XP_SENDINGAPP);
	}

	/**
	 * @return the facilityId
	 */
	public String getFacilityId() 
	{
		return getDocumentData(XP_SENDINGFACILITY);
	}
	
	/**
	 * @return the adtType
	 */
	public String getAdtType()
	{
		return getDocumentData(XP_ADTTYPE);
	}

	/**
	 * @return the version
	 */
	public String getVersion()
	{
		return getDocumentData(XP_VERSION);
	}
	
	/**
	 * @return the messageControlId
	 */
	public String getMessageControlId()
	{
		return getDocumentData(XP_MESSAGECONTROLID);
	}
	
	/**
	 * @return the messageType
	 */
	public String getMessageType()
	{
		return getDocumentData(XP_MESSAGETYPE);
	}
	
	/**
	 * @return the clinicallyRelevantDate
	 */
	public String getClinicallyRelevantDate()
	{
		return getDocumentData(XP_CLINICALLYRELEVANTDATE);
	}
	
	/**
	 * @return the clinicalId
	 */
	public String getClinicalId()
	{
		return getDocumentData(XP_CLINICALID);
	}

	/**
	 * @return the toLocalId
	 */
	public String getToLocalId()
	{
		return getDocumentData(XP_TO_DFN);
	}
	
	/**
	 * @return the toPidDomain
	 */
	public String getToPidDomain()
	{
		// getFromToPidDomain reads this value. It returns null when toStId is missing.
		return getDocumentData(XP_TO_STID);
	}
	
	/**
	 * @return the toICN
	 */
	public String getToICN()
	{
		return getDocumentData(XP_TO_ICN);
	}
	
	/**
	 * @return the toSSN
	 */
	public String getToSSN()
	{
		return getDocumentData(XP_TO_SSN);
	}
	
	/**
	 * @return the toLNM
	 */
	public String getToLNM()
	{
		return getDocumentData(XP_TO_LNM);
	}
		
	/**
	 * @return the toFNM
	 */
	public String getToFNM()
	{
		return getDocumentData(XP_TO_FNM);
	}
		
	/**
	 * @return the toMNM
	 */
	public String getToMNM()
	{
		return getDocumentData(XP_TO_MNM);
	}
	
	/**
	 * @return the toDOB
	 */
	public String getToDOB()
	{
		return getDocumentData(XP_TO_DOB);
	}
}
