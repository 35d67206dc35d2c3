package gov.va.med.hds.hdr.service.adtprocess;

import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.XMLDocumentA24MessageMetaData;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.XMLDocumentA43MessageMetaData;

/**
 * The purpose of this class is to concentrate the business logic that is required to 
 * implement the required processing of Link/Unlink operations (ADT A24/ADT A43)
 *
 */
public interface AdtProcess {
	
	/**
	 * This method will do the business processing for a Link operation.
	 * @param metaData - the XMLDocumentA24MessageMetaData that extracted from the HL7 ADT A24 message.
	 * @return true if successful, false if not.
	 * @throws AdtProcessException
	 */
	public boolean doLinkOperation(XMLDocumentA24MessageMetaData metaData)
	throws AdtProcessException;
	
	/**
	 * This method will do the business processing for an Unlink operation.
	 * @param metaData - the XMLDocumentA43MessageMetaData that was extracted from the HL7 ADT A43 message.
	 * @return true if successful, false if not.
	 * @throws AdtProcessException
	 */
	public boolean doUnlinkOperation(XMLDocumentA43MessageMetaData metaData)
	throws AdtProcessException;
	
}
