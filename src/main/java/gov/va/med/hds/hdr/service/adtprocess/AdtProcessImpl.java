package gov.va.med.hds.hdr.service.adtprocess;

import gov.va.med.hds.hdr.busobj.domain.CorrelatingDataDomain;
import gov.va.med.hds.hdr.busobj.domain.DataDomain;
import gov.va.med.hds.hdr.busobj.domain.DataDomainLocator;
import gov.va.med.hds.hdr.busobj.domain.DataDomainLocatorException;
import gov.va.med.hds.hdr.busobj.domain.PatientOperationsDomain;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.busobj.patient.PatientRecord;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.XMLDocumentA24MessageMetaData;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.XMLDocumentA43MessageMetaData;

/**
 * This class will concentrate the business logic that is required to implement the required
 * processing of Link/Unlink operations (ADT A24/ADT A43).  This is all the required operations
 * that are necessary to do all this processing.
 */
public class AdtProcessImpl implements AdtProcess {

	/**
	 * Read at call time by both operations, so a change through the setter affects later calls.
	 */
	private String originatingDomain;	
	
	/**
	 * Domain used when looking up the correlated patient id by ICN in the link path.
	 */
	private static final String ICN_DATA_DOMAIN = "FHIE.GOV/VA0";
	
	public AdtProcessImpl(String originatingDomain){
		setOriginatingDomain(originatingDomain);
	}

	/**
	 * This method does all the work for the Link operations (ADT A24 messages).  It starts
	 * by doing some exception checking to make sure that we can do the operation before  
	 * actually doing anything.  Then we go on and call the required methods based on the
	 * conditions below.  <p>
	 * 
	 * Conditions:  Condition 1:  ICNs are different... Condition 2:  Both ICN's are
	 * the same... Condition 2.1:  Patients DO match... Condition
	 * 2.2:  Patients don't match... <p>
	 * 
	 * @param metaData - the XMLDocumentA24MessageMetaData that extracted from the HL7 ADT 24 message
	 * @return success/failure of transaction.
	 * @throws AdtProcessException is thrown if any problems occur
	 */
	public boolean doLinkOperation(XMLDocumentA24MessageMetaData metaData) throws AdtProcessException{
		boolean retVal = false;
		String toicn = metaData.getToICN();        //pid1...patien to be updated with new ICN
		String fromicn = metaData.getFromICN();    //pid2...patient to be used for new ICN

		DataDomain dataDomain;

		//checking the message with private validation method...
		try {
			// A false result and an exception from validation both land in this catch; a null ICN
			// gets its own message, anything else the generic one.
			if (!validAdtA24Message(metaData))
				throw new Exception();
		} catch (Exception e) {
			if (toicn == null)
				throw new AdtProcessException("from ICN is missing:  " + fromicn, e);
			
			if (fromicn == null)
				throw new AdtProcessException("from ICN is missing:  " + toicn, e);
			
			throw new AdtProcessException("An error occurred trying to validate the structure " +
					"of the ADT A24", e);
		}
		
		//locating the object in the data services layer, for later use...
		try {
			// Lookup happens only after validation, so a malformed message fails before any
			// data-layer work.
			dataDomain = DataDomainLocator.getInstance().locate(originatingDomain);
		} catch (DataDomainLocatorException e1){
			throw new AdtProcessException("An error occurred while trying to locate the " +
					"DataDomain object for the domain: " + originatingDomain + ".", e1);
		}		
		
		//the assumption from here on is that we have received a valid HL7 ADT 24 message and we have
		//an instance of the data domain class that has all our various methods in it...
		
		try {
			//prepare the patient records...
			//note: it is assumed that if you make it to this step, you have passed the validations.
			PatientOperationsDomain patientOperations = new PatientOperationsDomain(originatingDomain);
			// 1 and 2 follow the PID 1 (to) and PID 2 (from) roles. The audit below runs before
			// any branch, so it is written even if the later link or update fails.
			PatientRecord toPatient = new PatientRecord(1,
					metaData.getToLocalId(), 
					metaData.getToPidDomain(), 
					metaData.getToLNM(),
					metaData.getToFNM(),
					metaData.getToMNM(),
					null,
					metaData.getToSSN(),
					metaData.getToDOB(),
					metaData.getToICN());
			PatientRecord fromPatient = new PatientRecord(2,
					metaData.getFromLocalId(), 
					metaData.getFromPidDomain(), 
					metaData.getFromLNM(),
					metaData.getFromFNM(),
					metaData.getFromMNM(),
					null,
					metaData.getFromSSN(),
					metaData.getFromDOB(),
					metaData.getFromICN());
			//record which record is changing...			
			patientOperations.auditIdModification(fromPatient, toPatient, originatingDomain, "LINK_AUDIT");			
		
			//by default, we set the retVal to true; problems are expected to surface as exceptions
			retVal = true;
			
			// Checks whether the ICNs of both patients match.
			if (!fromPatient.doICNMatch(toPatient)){
				// CONDITION 1.  if ICNs are different, then we call the doAdtLink() method on the data services layer.
				retVal = dataDomain.doAdtLink(fromPatient, toPatient, originatingDomain);
			}else if (fromPatient.doPatientMatch(toPatient)) {

				//This method determines if the patient is correlated in this fhie domain or not...				
				String unCorrelatedICN = patientOperations.checkDupPatientId(new PatientIdentifier(fromPatient.getPrefix() +
						fromPatient.getStationId(), fromPatient.getDomain()), fromPatient.getICN());
				//CONDITION 2.1...
				if (unCorrelatedICN == null){  //this is how you can tell that the patients are correlated in this domain already...
					((CorrelatingDataDomain)dataDomain).storePatient(fromPatient);  //storing the HL7 patient in the data services layer
					//get patient ID in the fromPatient domain that is correlated.
					//this is what gets updated in the receiving system...
					PatientIdentifier fromPatientId = patientOperations.getPossibleCorrId(ICN_DATA_DOMAIN, 
							fromPatient.getICN(), originatingDomain);
					//some patient ID info is available...
					if (fromPatientId != null){
						// A correlated id already exists, so only the audit is recorded and no
						// data-layer update runs.
						patientOperations.auditToIdModification(fromPatient, fromPatientId.getId(), originatingDomain, "LINK");
						retVal = true;
					}else{
						// PATIENT ID not available for some reason...
						retVal = dataDomain.updateADT(fromPatient, fromPatient.getICN(), originatingDomain);
					}
				} else {
					// the FROM ICN that was in HL7 msg was not the correct flavor of ICN...
					fromPatient.setICN(unCorrelatedICN);   //set the ICN in the object to the correct flavor                                    
					// The from record now carries the ICN returned by the duplicate check, and is
					// linked as in condition 1.
					retVal = dataDomain.doAdtLink(fromPatient, toPatient, originatingDomain);
				}
			} else {  //CONDITION 2.2... patients don't match
				// Same ICN but different patients: the from patient is updated to the to patient's
				// ICN.
				retVal = dataDomain.updateADT(fromPatient, toPatient.getICN(), originatingDomain);
			}
		} catch (Exception e) {
			// Every failure after validation, including the data-domain calls and the cast to
			// CorrelatingDataDomain, is reported as this one error.
			throw new AdtProcessException("An error occurred when verifying the patient " +
					"information for link Operation.", e);
		}
		// false only comes from a data-domain call returning false; other problems are thrown.
		return retVal;
	}

	/**
	 * This method does all the work for the Unlink operation (ADT A43 msgs) and calls the required methods
	 * on the data-services layer (on the dataDomain object).<p>
	 * 
	 * It should be assumed that the status of whether the patient was successfully or
	 * unsuccessfully unlinked is in the return value.
	 * @param metaData - the XMLDocumentA43MessageMetaData that was extracted from the HL7 ADT 43 message
	 * @return - success/fail status
	 * @throws AdtProcessException
	 */
	public boolean doUnlinkOperation(XMLDocumentA43MessageMetaData metaData) throws AdtProcessException{
		boolean retVal = false;
		PatientRecord toPatient;    //this is the patient that will be receiving a new ICN
		PatientRecord mrgPatient;	//this is the patient that will be taking the NPI and the ICN from pid1	    	
		
		String unlinkICN = metaData.getMrgICN();
		DataDomain dataDomain;
		
		//checking the message with private validation method...
		try {
			if (!validAdtA43Message(metaData))
			throw new Exception();
		} catch (Exception e) {					
			// validAdtA43Message returns false only for a null MRG ICN; that case is thrown
			// without a cause.
			if (unlinkICN == null)
				throw new AdtProcessException("from ICN is missing:  " + unlinkICN);
			// Reached when validation threw, for example a local id without a station id.
			throw new AdtProcessException("An error occurred trying to validate the structure " +
					"of the ADT 43", e);
		}

		//locating the object in the data services layer, or later use...
		try {
			dataDomain = DataDomainLocator.getInstance().locate(originatingDomain);
		} catch (DataDomainLocatorException e1){
			throw new AdtProcessException("An error occurred while trying to locate the " +
					"DataDomain object for the domain: " + originatingDomain + ".", e1);
		}
		
		try {
			//prepare the patient records...
			//note: it is assumed that if you make it to this step, you have passed the validations.
			PatientOperationsDomain patientOperations = new PatientOperationsDomain(originatingDomain);
			toPatient = new PatientRecord(1,
					metaData.getToLocalId(), 
					metaData.getToPidDomain(), 
					metaData.getToLNM(),
					metaData.getToFNM(),
					metaData.getToMNM(),
					null,
					metaData.getToSSN(),
					metaData.getToDOB(),
					metaData.getToICN());	
			// 2 marks the MRG record, 1 the PID 1 record, as in the link operation.
			mrgPatient = new PatientRecord(2,
					metaData.getMrgLocalId(), 
					metaData.getMrgPidDomain(), 
					metaData.getMrgLNM(),
					metaData.getMrgFNM(),
					metaData.getMrgMNM(),
					null,
					metaData.getMrgSSN(),
					null,  //all unlink ADT 43s have null/no MrgDOB...
					metaData.getMrgICN());		
			//record which record is changing...			
			patientOperations.auditIdModification(mrgPatient, toPatient, originatingDomain, "UNLINK_AUDIT");					
		
			// Argument order here is to-patient first, unlike the audit call above, which takes
			// the MRG record first.
			retVal = dataDomain.doAdtUnlink(toPatient, mrgPatient, originatingDomain);
		}catch (Exception e) {
			throw new AdtProcessException("An error occurred when verifying the patient " +
			"information for unlink Operation.", e);
		}

		
		return retVal;
	}	
	
	/**
	 * This method is used to specifically check if the basic requirements are in the ADT A24 
	 * message object to use to do any data processing.  Specifically, the to and from ICNs are
	 * checked for null values.
	 * @param metaData - ADT A24 message meta data
	 * @return - status for whether message contained the minimum requirements
	 */
	private boolean validAdtA24Message(XMLDocumentA24MessageMetaData metaData) throws Exception{
		String toicn = metaData.getToICN();         //pid1...patient to be updated with new ICN
		String fromicn = metaData.getFromICN();     //pid2...patient to be used for new ICN
		
		// if either ICN is null the message is not valid
		if ((toicn == null) || (fromicn == null)) {
			// Missing ICNs are signalled by returning false; structural problems are thrown
			// instead.
			return false;
		}
		
		// A null PID domain alongside a local id throws NullPointerException here; the caller
		// reports it as the generic validation error.
		if ((metaData.getFromLocalId() != null) && (metaData.getFromPidDomain().length() == 0)) {
			// the localpid is not null, but there is no data in the stationId field
			throw new Exception("Bad ADT A24 HL7 Message, Local PID in message but no Station ID in PID 2");
		}
		
		if ((metaData.getToLocalId() != null) && (metaData.getToPidDomain().length() == 0)) {
			// the localpid is not null, but there is no data in the stationId field
			throw new Exception("Bad ADT A24 HL7 Message, Local PID in message but no Station ID in PID 1");
		}
		
		return true;
	}
	
	/**
	 * This method is used to specifically check if the basic requirements are in the ADT A43 
	 * message object to use to do any data processing.  Specifically, the MRG ICN is
	 * checked for a null value.
	 * @param metaData - ADT A43 message meta data
	 * @return - status for whether message contained the minimum requirements
	 * @throws Exception
	 */
	private boolean validAdtA43Message(XMLDocumentA43MessageMetaData metaData) throws Exception{
		// if the ICN is null the message is not valid
		if (metaData.getMrgICN() == null) {
			return false;
		}
		
		// Same local-id/station-id rule as the A24 check, applied to the MRG and PID 1 segments.
		if ((metaData.getMrgLocalId() != null) && (metaData.getMrgPidDomain().length() == 0)) {
			// the localpid is not null, but there is no data in the stationId field
			throw new Exception("Bad ADT A43 HL7 Message, Local PID in message but no Station ID in MRG");
		} 
		
		if ((metaData.getToLocalId() != null) && (metaData.getToPidDomain().length() == 0)) {
			// the localpid is not null, but there is no data in the stationId field
			throw new Exception("Bad ADT A43 HL7 Message, Local PID in message but no Station ID in PID 1");
		}
		return true;
	}


	public String getOriginatingDomain() {
		return originatingDomain;
	}


	public void setOriginatingDomain(String originatingDomain) {
		this.originatingDomain = originatingDomain;
	}
	
}
