/*
 * Extends the ADT meta-data reader with getters for the patient fields an A24 message carries on
 * its "from" side. Each getter runs one fixed XPath through the inherited getDocumentData against
 * the document given to the constructor, returning the text of the first matching node or null
 * when none matches. Nothing is cached, so every call queries the document again.
 */
package gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository;

import org.dom4j.Document;

/**
 * <b>Title:</b>XMLDocumentA24MessageMetaData<br>
 * <b>Description:</b> ADT meta-data with the additional "from" patient
 * values of an A24 message.
 *
 */
public class XMLDocumentA24MessageMetaData extends XMLDocumentADTMessageMetaData 
{
	/**
	 * All these queries share the same AdmitDischargeTransfer instance path and differ only in the
	 * attribute name and type.
	 */
	private static final String XP_FROM_ICN = 
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='fromICN' and @type='PlainText']/field[@name='value']";		
	
	private static final String XP_FROM_STID = 
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='fromStId' and @type='PlainText']/field[@name='value']";		
	
	private static final String XP_FROM_DFN = 
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='fromDFN' and @type='PlainText']/field[@name='value']";		
	
	private static final String XP_FROM_SSN = 
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='fromSSN' and @type='PlainText']/field[@name='value']";			
	
	private static final String XP_FROM_LNM = 
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='fromLNM' and @type='PlainText']/field[@name='value']";			
	
	private static final String XP_FROM_FNM = 
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='fromFNM' and @type='PlainText']/field[@name='value']";			
	
	private static final String XP_FROM_MNM = 
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='fromMNM' and @type='PlainText']/field[@name='value']";	
	
	/**
	 * Matches an attribute typed DateTime, not PlainText, so the attribute type in the document
	 * must be DateTime for this to find a value.
	 */
	private static String XP_FROM_DOB = 
		"//graph/instance[@role='adt' and @type='AdmitDischargeTransfer']" +
			"/attribute[@name='fromDOB' and @type='DateTime']/field[@name='value']";	
	
	/**
	 * The document is kept by the superclass and must not be null, since every getter queries it.
	 */
	public XMLDocumentA24MessageMetaData(Document metaData) 
	{
		super(metaData);
	}

	/**
	 * @return the fromLocalId
	 */
	public String getFromLocalId()
	{
		// The local id is read from the fromDFN attribute.
		return getDocumentData(XP_FROM_DFN);
	}
	
	/**
	 * @return the fromPidDomain
	 */
	public String getFromPidDomain()
	{
		// Returns the raw fromStId value, with no domain prefix added.
		return getDocumentData(XP_FROM_STID);
	}
	
	/**
	 * @return the fromICN
	 */
	public String getFromICN()
	{
		return getDocumentData(XP_FROM_ICN);
	}	
	
	/**
	 * @return the fromSSN
	 */
	public String getFromSSN()
	{
		return getDocumentData(XP_FROM_SSN);
	}
	
	/**
	 * @return the fromLNM
	 */
	public String getFromLNM()
	{
		return getDocumentData(XP_FROM_LNM);
	}
		
	/**
	 * @return the fromFNM
	 */
	public String getFromFNM()
	{
		return getDocumentData(XP_FROM_FNM);
	}
		
	/**
	 * @return the fromMNM
	 */
	public String getFromMNM()
	{
		return getDocumentData(XP_FROM_MNM);
	}	
	
	/**
	 * @return the fromDOB
	 */
	public String getFromDOB()
	{
		// Returns the date text exactly as stored in the document, without normalizing it.
		return getDocumentData(XP_FROM_DOB);
	}

}
