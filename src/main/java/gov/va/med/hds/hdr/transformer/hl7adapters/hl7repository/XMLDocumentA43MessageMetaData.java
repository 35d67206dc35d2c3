package gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository;

import org.dom4j.Document;

/**
 * <b>Title:</b> This class encapsulates an XML document 
 * representing meta data about a clinical A43 message.<br>
 * <b>Description:</b> Adds getters for the merge ("unlink") patient 
 * values of an A43 message to the ADT meta-data.
 *
 */
public class XMLDocumentA43MessageMetaData extends XMLDocumentADTMessageMetaData 
{
	/**
	 * Merge values are read from the "unlink" attributes of the adt instance. Each is null when
	 * its attribute is absent.
	 */
	private static String XP_MRG_ICN =
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='unlinkICN' and @type='PlainText']/field[@name='value']";

	private static String XP_MRG_SSN =
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='unlinkSSN' and @type='PlainText']/field[@name='value']";

	private static String XP_MRG_DFN =
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='unlinkDFN' and @type='PlainText']/field[@name='value']";

	private static String XP_MRG_STID =
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='unlinkStId' and @type='PlainText']/field[@name='value']";

	private static String XP_MRG_LNM =
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='unlinkLNM' and @type='PlainText']/field[@name='value']";

	private static String XP_MRG_FNM =
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='unlinkFNM' and @type='PlainText']/field[@name='value']";

	private static String XP_MRG_MNM =
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='unlinkMNM' and @type='PlainText']/field[@name='value']";

	
	/**
	 * Constructor
	 * @param metaData
	 */
	public XMLDocumentA43MessageMetaData(Document metaData) 
	{
		// The document must be non-null, because every getter here and in the parent evaluates
		// XPath against it.
		super(metaData);
	}
	
	/**
	 * @return the merge ICN
	 */
	public String getMrgICN() 
	{
		return getDocumentData(XP_MRG_ICN);
	}

	/**
	 * @return the mrgLocalId
	 */
	public String getMrgLocalId()
	{
		return getDocumentData(XP_MRG_DFN);
	}

	public String getMrgPidDomain()
	{
		// This returns the raw unlinkStId. getFromMrgPidDomain maps it to a domain constant.
		return getDocumentData(XP_MRG_STID);
	}

	/**
	 * Only 200HD and 200CH give the DoD domain. Any other value, including null when unlinkStId is
	 * missing, gives the VA domain. getFromToPidDomain applies the same rule to the "to" station.
	 */
	public String getFromMrgPidDomain()
	{
		String domain = getMrgPidDomain();
		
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
	 * @return the mrgSSN
	 */
	public String getMrgSSN()
	{
		return getDocumentData(XP_MRG_SSN);
	}

	/**
	 * @return the mrgLNM
	 */
	public String getMrgLNM()
	{
		return getDocumentData(XP_MRG_LNM);
	}

	/**
	 * @return the mrgFNM
	 */
	public String getMrgFNM()
	{
		return getDocumentData(XP_MRG_FNM);
	}

	/**
	 * @return the mrgMNM
	 */
	public String getMrgMNM()
	{
		return getDocumentData(XP_MRG_MNM);
	}
}
