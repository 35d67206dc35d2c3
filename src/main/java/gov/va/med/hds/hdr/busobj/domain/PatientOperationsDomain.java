package gov.va.med.hds.hdr.busobj.domain;

import gov.ixlavia.common.properties.PropertyMgr;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.busobj.patient.PatientRecord;
import gov.va.med.hds.hdr.service.ServiceLocator;
import gov.va.med.hds.hdr.service.ServiceUnavailableException;
import gov.va.med.hds.hdr.service.dao.DataAccessException;
import gov.va.med.hds.hdr.service.dao.PatientDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Operations Support of central data-domain
 * 
 *
 */
public class PatientOperationsDomain 
{
	protected String name = null;

	protected List children = new ArrayList();
    
	/**
	 * Fixed at construction. checkDupPatientId looks up existing local ids under this domain, not
	 * under a parameter.
	 */
	protected String originationDomain = null;
	public PatientOperationsDomain( String originatingDomain) 
	{
        originationDomain = originatingDomain;
	}
    
    /**
     * return the possible correlation-id based on originating id
     * 
     * @param originatingDomain the node's identifier
     * @param domainId the patient's id in originating id
     * @param currentDomain the current domain name.
     * @return corrId the associated correlated id
     */
    public PatientIdentifier getPossibleCorrId( String originatingDomain, 
                                                String domainId, 
                                                String currentDomain) 
                       throws DataAccessException, 
                              ServiceUnavailableException 
    {
        // establish a bus. context for this request
    	
        PropertyMgr pmgr = PropertyMgr.getInstance( currentDomain );

        PatientRecord corrupdatePatient = null;
        
        PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();
        // The originating domain and the patient's id in it are wrapped into one
        // PatientIdentifier, which is looked up in currentDomain.
        return patientDAO.getPossibleCorrelatedId( 
        		new PatientIdentifier(originatingDomain, domainId), currentDomain);
    }
    
    /**
     * return the local id's for the given domain
     * 
     * @param correlatedId the central-id for patient
     * @param domain the node's identifier
     * @param currentDomain the current domain name.
     * @return pids The ordered list of patient identifiers
     */
    public PatientIdentifier[] getAllLocalIdsForDomain( 
    		PatientIdentifier correlatedId, String domain, String currentDomain) 
                               throws DataAccessException, 
                                      ServiceUnavailableException 
    {
        // A null correlated id returns null without touching the DAO, so callers must handle a
        // null array.
        if( correlatedId == null ) 
        {
          return null;
        }

        // establish a bus. context for this request
        PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();
        return patientDAO.getLocalIdsForDomain(correlatedId, domain, currentDomain);
        
    }
    
    /**
     * return all the local patient id's that are correlated to the central-id 
     * 
     * @param correlatedId the central-id for patient
     * @param currentDomain the current domain name.
     * @return pids The ordered list of patient identifiers
     */
    public PatientIdentifier[] getAllLocalIds( PatientIdentifier correlatedId, 
                                               String currentDomain) 
                              throws DataAccessException, 
                                     ServiceUnavailableException 
    {
        // establish a bus. context for this request
        PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();
        // Unlike getAllLocalIdsForDomain, a null correlatedId is handed straight to the DAO.
        return patientDAO.getLocalIds( correlatedId, currentDomain);
    }
    
    /**
     * Check if patient is existing and its ICN matches with the passed nationalICN
     * 
     * @param dfn the patient id in originating domain
     * @param NationalICN of the patient
     * @return status success (returns ICN if all fine else returns null)
     */    
    public String checkDupPatientId(PatientIdentifier dfn, String NationalICN) 
                throws DataAccessException, ServiceUnavailableException {
    	 
    	String localICN = null;
    	PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory()
    			.createPatientDAO();
    	PatientRecord[] pids = patientDAO.getExistingLocalId(dfn, originationDomain);
	    
	    // No records, or a null first record, means the patient is not known here, and null is
	    // returned.
	    if ((pids.length == 0) || (pids[0] == null)) 
	    {
	    	return null;
	    }
	    
	    // Null is returned as soon as any record's domain value equals NationalICN. Otherwise the
	    // ICN of the last record with station "FHIE.GOV/VA0" is returned, or null if there is
	    // none. For example, records (station FHIE.GOV/VA0, ICN "x") and (another station) with no
	    // match give "x".
	    for (int i=0;i<pids.length;i++) 
	    {
	    	if (pids[i].getDomain().equals(NationalICN)) 
	    	{
	    		return null;
	    	} 
	    	else 
	    	{
	            // ENHANCE - HARDCODED VA.GOV
	    		if (pids[i].getStationId().equals("FHIE.GOV/VA0")) 
	    		{
		    		localICN = pids[i].getICN();
	    		}
	    	}
	    }
	    return localICN;
    }

	/**
	 * add new patient into the database.
	 * 
	 * @param patientInfo the PatientRecord constructed from incoming message
	 * @param currDomain the name of the current domain.
	 * @return the updated patient record
	 */
	public PatientRecord addNewPatient(PatientRecord patientInfo,
			                           String currDomain) throws Exception {


		String correlatingId = null;
		PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();

		
		// update MPI
		if (patientInfo.getCorrId() == null)
		{
			// add a new identifier into the MPI table
			correlatingId = patientDAO.addToMPI(patientInfo, currDomain);
			// The new MPI id is stored on patientInfo so the CORR_ICN and LOCAL_ID steps below
			// receive a record that carries it.
			patientInfo.setCorrId(correlatingId);
		}

		// add record to CORR_ICN table.
		correlatingId = addNewICNPatId(patientInfo, currDomain);
		
		//Now add to enterprise id store record to
		//LOCAL_ID, during add interaction in which this method is called.
		// the enterprise id at least should be added to the LOCAL_ID table for
		// each interaction (transaction), if this call fails, that means that
		// we have both UID and CORR_ID identical.
        // modify LOCAL_ID based on FRAME style
        
        String namingEntityPrefix = getNamingEntityPrefix( currDomain );
		// The key is the naming entity prefix joined to the station id, with the patient's domain
		// value as the id. For example, prefix "P" and station "S1" are looked up as domain "PS1".
		PatientIdentifier corrlatdId = patientDAO.getPossibleCorrelatedId( 
				new PatientIdentifier(namingEntityPrefix+patientInfo.getStationId(),patientInfo.getDomain()), 
				currDomain);

		// 	check if enterprise id is in the MPI 
		// 	check if the UID-CORR is not in the MPI
		if ((corrlatdId == null) && (patientInfo.getDomain() != null))
		{
			// The LOCAL_ID row is added only when no correlated id exists for that key and the
			// record has a domain value, so repeating an add does not insert it again.
			patientDAO.addLocalPatID( patientInfo, currDomain );
		}

		// Returns the same object that was passed in, now holding the corrId.
		return patientInfo;
	}

	/**
	 * add new patient into the database.
	 * 
	 * @param patientInfo the PatientRecord constructed from incoming message
	 * @param currDomain the name of the current domain.
	 * @return the updated patient record
	 */
	public PatientRecord addNewCorrelatedPatient(PatientRecord patientInfo,
			String currDomain) throws Exception {


		String correlatedId = null;
		
		// update MPI
		correlatedId = updateMPI(patientInfo, currDomain);
		// Also needed when updateMPI kept an existing id, since only its insert paths set corrId
		// themselves.
		patientInfo.setCorrId(correlatedId);

		//Now add to enterprise id store record to
		//LOCAL_ID, during add interaction in which this method is called.
		// the enterprise id at least should be added to the LOCAL_ID table for
		// each interaction (transaction), if this call fails, that means that
		// we have both UID and CORR_ID identical.
		addNewLocalPatId( patientInfo, currDomain );

		return patientInfo;
	}
	
    /**
     * update MPI entry with given corrlated id.
     * 
     * @param patientInfo the PatientRecord constructed from incoming message
     * @param currDomain the name of the current domain.
     * @return status of the method
     */
    public String updateMPI( PatientRecord patientInfo, 
                             String currDomain )
             throws Exception 
    {
        String sourceCorrId = null;
        
        PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();
        // There are three outcomes. With no corrId, a new MPI entry is made. With a corrId that
        // has no MPI rows, a new entry replaces the stale id. With a corrId that has rows, the
        // existing id is returned unchanged.
        if( patientInfo.getCorrId() == null ) 
        {
        	// add a new identifier into the MPI table
        	sourceCorrId = patientDAO.addToMPI( patientInfo, currDomain );
        	patientInfo.setCorrId( sourceCorrId );
        	
        	return sourceCorrId;
        } 

        PatientRecord[] MPIRecords = patientDAO.getMPIInfo( patientInfo.getCorrId(), currDomain );
        boolean returnStatus = true;
        if( MPIRecords.length == 0 ) 
        {
            sourceCorrId = patientDAO.addToMPI( patientInfo, currDomain );
            patientInfo.setCorrId( sourceCorrId );
            return sourceCorrId;
        }
        return patientInfo.getCorrId();
    }

    /**
     *  create a new audit entry for "ITSIUM" transaction of adt^m
     *  
     * @param patientInfo The patient from which data will link
     * @param destinationCorrId The correlated Id of the patient to link to
     * @param currDomain The current domain of the server
     * @param patientOperation The type of patient operation
     */
    public void auditToIdModification( PatientRecord patientInfo, 
                                       String destinationCorrId, 
                                       String currDomain, 
                                       String patientOperation) 
                throws Exception 
	{   
        PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();
        patientDAO.addToIdModification( patientInfo, destinationCorrId, currDomain, patientOperation);                        
    }

    /**
     * Overload of auditToIdModification that takes the target as a full record instead of only its
     * correlated id. Both write through addToIdModification.
     */
    public void auditIdModification( PatientRecord patientFromInfo, 
    							     PatientRecord patientToInfo, 
    							     String currDomain, 
    							     String patientOperation) 
                 throws Exception 
	{   
        PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();
        patientDAO.addToIdModification( patientFromInfo, patientToInfo, currDomain, patientOperation);                        
    }

    /**
     * create a new uid and correlated id mapping 
     * @param patientInfo the patient information received as incoming message
     * @param currDomain the currrent domain name
     */
    public void addNewCorrPatId( PatientRecord patientInfo, 
                                 String currDomain) 
                throws Exception 
	{   
        PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();
        // Performs the same DAO insert as addNewLocalPatId, but returns nothing.
        patientDAO.addLocalPatID( patientInfo, currDomain );
    }
    
/**
 * add the corelated id and local UIDs
 * @param patientInfo the patient information received as incoming message
 * @param currDomain the currrent domain name
 * @return corrlatedId for this patient 
 */
public String addNewLocalPatId( PatientRecord patientInfo, 
						        String currDomain) 
		        throws Exception 
{
	PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();
	patientDAO.addLocalPatID( patientInfo, currDomain );
	// Returns the corrId already on patientInfo, not a value produced by the DAO.
	return patientInfo.getCorrId();      
}
    
	/**
	 * add a new patient local id info into mpi table.
	 * 
	 * @param patientInfo the new PatientRecord constructed from incoming
	 *        message
	 * @param currDomain the name of the current domain.
	 * @return the correlated id of the patient.
	 */
	public String addNewChildPatId(PatientRecord patientInfo, String currDomain) 
			throws Exception {

		PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory()
				.createPatientDAO();

		// Here the correlated id comes from the DAO, not from patientInfo.
		return patientDAO.addChildPatID(patientInfo, currDomain);
	}

	
	/**
	 * Establish MPI entry during linking of incoming data.
	 * 
	 * @param mrgPatient the merge patient object.
	 * @param originatingDomain.
	 * @return status of the new MPI identifier.
	 */
	public String createMPIEntry(PatientRecord mrgPatient, 
			                     String originatingDomain) 
	throws Exception 
	{
		PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();
		// The entry is added under originatingDomain, in the position where the other MPI calls
		// pass the current domain name.
		return patientDAO.addToMPI( mrgPatient, originatingDomain );
	}


	/**
	 * add ICN identifier into the database and return correlating id.
	 * 
	 * @param patientInfo the PatientRecord constructed from incoming message
	 * @param currDomain the name of the current domain.
	 * @return the correlating id
	 */
	public String addNewICNPatId(PatientRecord patientInfo, String currDomain) 
	throws Exception 
	{

		PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();

		// check if there is a correlated Id in the repository
		return patientDAO.addICNPatID(patientInfo, currDomain);
	}
    
    /**
     * return the actual prefix used for naming-entity namespace. 
     * @return correlatedNamePrefix the prefix used to resolve 
     *         the local delimitted id into proper namespace
     */ 
    public String getNamingEntityPrefix( String currDomain ) 
    {
        // Domain-specific configuration. naming_entity_prefix is expected to exist for every
        // domain passed here, because getValue is called on the result directly.
        PropertyMgr pmgr = PropertyMgr.getInstance( currDomain );

        // domain prefix to correlated-id
        return pmgr.getProperty(
                                "naming_entity_prefix").getValue();
    }
    
	/**
	 * move local id from child to parent, when child is merged to parent.
	 * 
	 * @param patientInfo PatientRecord partial object.
	 * @param currDomain the current domain
	 * @return always true
	 */
	public boolean moveLocalPatId( PatientRecord patientInfo,
							       String currDomain) 
	throws Exception 
	{
		PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();

		patientDAO.mvLocalPatID( patientInfo, currDomain );

		// Always true. A DAO failure is thrown, never reported through this value.
		return true;
	}

	/**
	 * link original corrlated id to correlated Id 
	 * 
	 * @param fromPatientInfo the patient details to get linked
	 * @param toPatientInfo the patient details to get linked into
	 * @param currDomain the current domain name.
     * @throws Exception 
	 */
	public void doLinkPatientId( PatientRecord fromPatientInfo, 
			                     PatientRecord toPatientInfo,
						         String currDomain) 
			 throws Exception 
				{ 
				// The link is made first, then the from-patient's MPI entry is removed. A failure
				// in either step is rethrown as DataAccessException carrying only the domain name,
				// without the original exception.
				try {
					PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();
			
				patientDAO.linkFromTo( fromPatientInfo.getCorrId(), 
						               toPatientInfo.getCorrId(), 
						               currDomain );
				
				// remove MPI entry for the from patient
				patientDAO.removeFromMPI( fromPatientInfo.getCorrId(), currDomain);
				} 
				catch (Exception e)
				{
					throw new DataAccessException("doLinkPatientId failed in domain "
                           + currDomain);
				}
	}

	
	/**
	 * update original corrlated id to correlated Id 
	 * 
	 * @param fromPatientInfo the patient details to get linked
	 * @param toPatientInfo the patient details to get linked into
	 * @param currDomain the current domain name.
     * @throws Exception 
	 */
	public void doUpdateCorrPatientId( PatientRecord fromPatientInfo, 
			                     PatientRecord toPatientInfo,
						         String currDomain) 
			 throws Exception 
				{ 
				try {
				PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();

				// Removes the from-patient's correlate row, keyed by its corrId and domain value,
				// and then links its corrId to the to-patient's. Unlike doLinkPatientId, the MPI
				// entry is kept.
				patientDAO.removeFromCorrelate( fromPatientInfo.getCorrId(), 
						                        fromPatientInfo.getDomain(),
						                        currDomain );

				patientDAO.linkFromTo( fromPatientInfo.getCorrId(), 
						               toPatientInfo.getCorrId(), 
						               currDomain );
				}
				catch (Exception e)
				{
					throw new DataAccessException("dUpdateCorrPatientId failed in domain "
                           + currDomain);
				}

	}


	/**
	 * Unlink corrlated id to correlated Id 
	 * 
	 * @param fromPatientInfo the patient details to get linked
	 * @param toPatientInfo the patient details to get linked into
	 * @param currDomain the current domain name.
     * @throws Exception 
	 */
	
	public void doLinkCorrPatientId( PatientRecord fromPatientInfo, 
			                         PatientRecord toPatientInfo,
						             String currDomain) 
			 throws Exception 
				{ 
				try {
				PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();

				// Nothing is done when the from-patient has no corrId. Otherwise its correlation
				// rows are removed first, then its MPI entry.
				if (fromPatientInfo.getCorrId() != null) {
					
					
				// Move the Correlated Id and Patient Ids to ID Domain 
				patientDAO.removeFromCorr( fromPatientInfo.getCorrId(), 
						                   currDomain );

				// removing MPI entry for the "from" patient
				patientDAO.removeFromMPI( fromPatientInfo.getCorrId(), currDomain);
				}
				}
				catch (Exception e)
				{
					throw new DataAccessException("doLinkPatientId failed in domain "
                           + currDomain);
				}
	}

	
	/**
	 * moves CORR_ICN to CORRELATE_BACKUP
	 * 
	 * @param correlatePatient the correlate patient to backup
	 * @param currDomain the current domain name.
	 * @throws exception
	 */
	public void removeCorrelate( PatientRecord correlatePatient, 
			                     String                      currDomain) 
			throws Exception 
	{ 
            PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();
			// The second key here is the station id, whereas doUpdateCorrPatientId passes the
			// domain value to the same DAO call.
			patientDAO.removeFromCorrelate( correlatePatient.getCorrId(), 
					                        correlatePatient.getStationId(),
					                        currDomain );
	}

}
