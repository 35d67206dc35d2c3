package gov.va.med.hds.hdr.busobj.domain;

import gov.ixlavia.common.logger.ErrorCode;
import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.common.util.DateTimeUtility;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.busobj.patient.Patient;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.busobj.patient.PatientRecord;
import gov.va.med.hds.hdr.common.adapter.AdapterFactory;
import gov.va.med.hds.hdr.common.thread.Synchronizer;
import gov.va.med.hds.hdr.common.util.ExceptionList;
import gov.va.med.hds.hdr.service.ServiceLocator;
import gov.va.med.hds.hdr.service.dao.DataAccessException;
import gov.va.med.hds.hdr.service.dao.PatientDAO;
import gov.va.med.hds.hdr.service.mpi.MasterPatientIndex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;

/**
 * A data domain in a parent/child tree. Each domain keeps correlated ids that group a patient's
 * identifiers. A child passes its own correlated id upward as a local id in the parent, with the
 * child's name as its domain. The top domain, which has no parent, fans operations out to its
 * children.
 */
public class CorrelatingDataDomain 
extends AbstractDataDomain
{
	// filler object for the dfnid/station2 when correlating a
	// patient, this is needed because the other key is ICN
	// and for consistency sake that is the way it is done
	private final static PatientIdentifier DUMMY_PID = new PatientIdentifier("DUMMY",  "DUMMY");
	/**
	 * Domain under which ICNs are looked up with getPossibleCorrId.
	 */
	private final static String ICN_DATA_DOMAIN = "FHIE.GOV/VA0";
	private static Synchronizer synchronizer = new Synchronizer();
	private PropertyMgr propMgr;
	private PatientDAO patientDAO = null;
	private MasterPatientIndex mpi = null;
	private JmsTemplate jmsTemplate = null;
    private static final String ADTLINK = "LINK";
    private static final String ADTUNLINK = "UNLINK";
	private static final String ADTMOVE = "MOVE";
	
	private static final DateFormat df = DateTimeUtility.stdDateFmt;
	/**
	 * These counters are static, so they are shared by every instance. They are only diagnostic
	 * and are reported by printStats.
	 */
	private static long lastTime;
	private static long corrCount;
	private static long findPatient;
	private static long patientFound;
	
	public CorrelatingDataDomain(String name)
	{
		super(name);
		propMgr = PropertyMgr.getInstance(getName());
	}

	/**
	 * Identifies the id in the domain.
	 * This id is usually either a national id or a correlated id.
	 * It returns a list of ids associated with the id.
	 * 
	 * @param PatientIdentifier id
	 * @return PatientIdentifier[]
	 */
	public PatientIdentifier[] resolveIds(PatientIdentifier id) throws Exception
	{
		PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();		
		return patientDAO.getLocalIds(id, getName());		
	}
	
	/**
	 * <p>Submit a patient to the queue for correlation. This will only work on 
	 * patients that have not been processed by the given domain.
	 * <p>
	 * If the patient exists in the domain no exception will be thrown but the
	 * relationship will not be created in the IDentity Managment System.
	 * 
	 * @param patient - patient to correlate identifiers for
	 * @throws NoLocalIdentifierException - the patient doesn't have a local id in the ims
	 */
	public final void correlatePatientAsync(final Patient patient)
 	throws Exception
	{
		// Identifier type 3 is the local id, and a patient without one cannot be correlated.
		PatientIdentifier lid = patient.getFirstIdentifier(Patient.TYPEID_LOCAL);
		if (lid == null)
			throw new NoLocalIdentifierException("The patient has no Local identifier.");

		// Only a local id not yet in this domain is queued. For a known one nothing is sent and no
		// error is raised.
		if (!this.isIdentifierInDomain(lid))
		{
			// The template is looked up once from the domain's jmsTemplateId property and then
			// reused.
			if (jmsTemplate == null)
			{
				PropertyElement jmsTemplateIdElement = propMgr.getProperty("jmsTemplateId");
				jmsTemplate = ServiceLocator.getInstance().getJmsTemplate(
						jmsTemplateIdElement.getValue());
			}
			jmsTemplate.send(new MessageCreator()
			{
				public Message createMessage(Session session) throws JMSException
				{
					// The message body is patient.toString(), so the consumer must be able to
					// rebuild the patient from that text.
					return session.createTextMessage(patient.toString());
				}
			});
			
		} 
		
	}
	
	public final void correlatePatient(Patient patient)
		throws Exception
	{
		lastTime = System.currentTimeMillis();
		++corrCount;
		PatientIdentifier lid = patient.getFirstIdentifier(Patient.TYPEID_LOCAL);
		PatientIdentifier nid = patient.getFirstIdentifier(Patient.TYPEID_NATIONAL);
		
		if (lid == null)
			throw new NoLocalIdentifierException("There is no local identifier present in patient object.");
		
		if (nid == null)
			nid = DUMMY_PID;
		
		// Must be read before storePatient runs, because storePatient stores the local id; checked
		// afterwards it would always be found and the MPI would never be asked to correlate a new
		// patient.
		boolean isInDomain = isIdentifierInDomain(lid);
		// Compared by reference on purpose: only the shared sentinel means "no national id", and
		// storePatient would throw NoNationalIdentifierException for such a patient.
		if (nid != DUMMY_PID)
		{
			try
			{
				storePatient(patient);
			}
			catch (Exception e)
			{
				throw IMSException.getIMSException("An error occurred while trying to store the patient in the domain.", e);		
			}
		}
	
		if (!isInDomain)
		{
			long start = System.currentTimeMillis();
			// The MPI service is fetched on first use and cached in the instance.
			if (mpi == null)
				mpi = ServiceLocator.getInstance().getMPIService();
			
			++findPatient;
		
			mpi.correlatePatient(getName(), patient);
		} else {
			++patientFound;
		}
	}
	
	public final void storePatient(Patient patient) throws Exception
	{
		long start = System.currentTimeMillis();
		PatientDAO pdao = getPatientDAO();

		PatientIdentifier nid = patient.getFirstIdentifier(Patient.TYPEID_NATIONAL);

		if (nid != null)
		{
			PatientIdentifier cid = pdao.findCorrelatedIdForPatient(patient, getName());
			PatientIdentifier correlatedId = patient.getCorrelatedIdForDomain(getName());

			// Store and find correlations of nation identifier
			doStoreNationIdentifier(patient);
			
			// Get local id
			PatientIdentifier lid = patient.getFirstIdentifier(Patient.TYPEID_LOCAL);
			// Checked after the national id has been stored, so that store has already happened
			// when this throws.
			if (null == lid) throw IMSException.getIMSException(new NoLocalIdentifierException());
			
			boolean isInDomain = isIdentifierInDomain(lid);
			if (! isInDomain)
			{
				// If not there, store domain identifier and patient demographics
				pdao.storeDomainIdentifier(patient, lid, getName());
				pdao.storePatientDemographics(patient, getName());
			}
			
			// If the local and national ids are stored under different correlated ids,
			// link the correlated ids.
			long localCid = pdao.findCorrelatedIdByPatientId(lid, getName());
			long foundCid = pdao.findCorrelatedIdByPatientId(nid, getName());
			if (foundCid != localCid)
			{
				// correlation id of local id does not match nid so update it
				doUpdateCorrelationId(patient, localCid, foundCid);
			}
		} else {
			throw new NoNationalIdentifierException();
		}
	}
	
	
	
	/**
	 * Runs only in the top domain. A child turns its correlated ids into identifiers in the parent
	 * (child name as domain, correlated id as id) and recurses. For example, child ids 5 and 9
	 * become (child, "5") and (child, "9"), then the parent's own correlated ids for those are
	 * passed up.
	 */
	private void doUpdateCorrelationId(Patient patient, Long fromCorrelatedId, Long toCorrelatedId)
	throws Exception
	{
		CorrelatingDataDomain parent = (CorrelatingDataDomain)getParent();
		PatientDAO patientDao = getPatientDAO();
		// Only the top domain moves the identifiers; child domains delegate to their parent.
		if (parent == null)
		{
			// get the ids assigned to the origin and destination correlation id.
			PatientIdentifier[] from = patientDao.findIdsByCorrelatedId(fromCorrelatedId, getName());
			PatientIdentifier[] to = patientDao.findIdsByCorrelatedId(toCorrelatedId, getName());
			
			//Move the Domain Identifofier for fromCorrelationId to toCorrelationId
			for (PatientIdentifier fromCid : from)
			{
				for (PatientIdentifier toCid : to)
				{
					if (fromCid.getDomain().equals(toCid.getDomain()))
					{
						// Ids held by the top domain are children's correlated ids, so they must
						// parse as longs or NumberFormatException is thrown.
						patientDao.moveIdentifiers(patient, Long.parseLong(fromCid.getId()), Long.parseLong(toCid.getId()), toCid.getDomain());
						break;
					}
				}
			}
			//Delete the old CorrelatedId from PATIENT and CORRELATION Table
			patientDao.deleteIdentifiers(fromCorrelatedId, getName());
		} else {
			// find the records in the parent tables that the other identifiers are stored under.
			Long parentFromCorrelatedId = patientDao.findCorrelatedIdByPatientId(new PatientIdentifier(getName(), fromCorrelatedId.toString()), parent.getName());
			Long parentToCorrelatedId = patientDao.findCorrelatedIdByPatientId(new PatientIdentifier(getName(), toCorrelatedId.toString()), parent.getName());
			parent.doUpdateCorrelationId(patient, parentFromCorrelatedId, parentToCorrelatedId);
		}
	}
	
	/**
	 * doStoreNationIdentifier.
	 * @param patient
	 */
	private final void doStoreNationIdentifier(Patient patient)	
		throws Exception
	{
		long start = System.currentTimeMillis();
		
		// National identifiers are always stored from the top domain down, so a child hands the
		// call to its parent.
		if (isChild())
		{
			((CorrelatingDataDomain)getParent()).doStoreNationIdentifier(patient);					
		} 
		else
		{				
			storeNationalIdentifier(patient);
		}
	}
	
	/**
	 * storeNationalIdentifier.
	 * @param patient
	 * @return PatientIdentifier correlated identifier
	 */
	private final PatientIdentifier storeNationalIdentifier(Patient patient)
		throws Exception
	{
		PatientDAO pdao = getPatientDAO();
		
		// Resolved before recursing into children so this domain's correlated id exists, and is
		// attached to the patient, before the child ids are stored under it.
		PatientIdentifier correlatedId = getDomainCorrelatedIdForPatient(patient);		
		PatientIdentifier nid = patient.getFirstIdentifier(Patient.TYPEID_NATIONAL);
		
		if (isLeafDomain())
		{
			// A leaf stores the national id when it is missing, or when it is present but not
			// under this patient's correlated id.
			if (! isIdentifierInDomain(nid) ||
				! identifierHasCorrelatedId(nid, correlatedId, getName()))
			{
				// Store its rid, {national identifier/rid}
				pdao.storeDomainIdentifier(patient, nid, getName());
			} 
		} else {
			// store the correlated patient information in its own domain table first.
			// we also need to identify if the correlated identifier has been initialized to the current
			// patient.
			Iterator iter = children.iterator();	
			CorrelatingDataDomain child = null;
			
			// contains all the correlated ids from the children
			// to add the the parent correlated id's but be able
			// to use for backwards compatibilty.
			Vector<PatientIdentifier> corrIds = new Vector<PatientIdentifier>();
			while (iter.hasNext())
			{										
				child = (CorrelatingDataDomain)iter.next();				
									
				PatientIdentifier correlatedChild = new PatientIdentifier(child.getName(), correlatedId.getId());
				// If this domain's correlated id is already known in the child, it is added to the
				// patient as a type 1 identifier. The child's getDomainCorrelatedIdForPatient then
				// reuses it instead of creating a second correlated id for the same patient.
				correlatedChild = isInChildDomain(correlatedChild, this.getName());
											
				if (correlatedChild != null)
				{
					// If this correlated primary key was used in a child correlated table make
					// sure it is being used in this data domain and not being created when it has
					// to be created.
					patient.addIdentifier(correlatedChild, Patient.TYPEID_CORRELATED);
				}
					
				// Recursion runs depth first. Each child returns its own correlated id, which is
				// only stored here after every child has been handled.
				corrIds.add(child.storeNationalIdentifier(patient));				
			}
			
			// Store the correlated ids for its children.
			iter = corrIds.iterator();
			PatientIdentifier cid = null;
			while (iter.hasNext())
			{
				cid = (PatientIdentifier)iter.next();				
				// if already there it will not be stored, must call in order for correlation to be
				// stored
				if (! isIdentifierInDomain(cid))
					pdao.storeDomainIdentifier(correlatedId, cid, getName());				
			}			
		}
		
		return correlatedId;
	}
	
	/**
	 * updateIdentifierStatus.
	 * @param patient
	 * @param pid
	 * @throws Exception
	 */
	public void updateIdentifierStatus(Patient patient, PatientIdentifier pid)
		throws Exception
	{
		PatientDAO pdao = getPatientDAO();
		
		//update this identifier's status
		PatientIdentifier cid = getDomainCorrelatedIdForPatient(patient);
		if (cid != null)
		{
			pdao.updateIdentifierStatus(Long.parseLong(cid.getId()), pid, getName());
		}
	}
		
	private PatientIdentifier getDomainCorrelatedIdForPatient(Patient patient)
		throws Exception
	{
		PatientDAO pdao = getPatientDAO();
		PatientIdentifier cid = patient.getCorrelatedIdForDomain(getName());
		if (cid == null)
		{
			cid = pdao.findCorrelatedIdForPatient(patient, getName());
		}
		
		if (cid == null)
		{		
			// Lookup order is: the patient's own identifiers, then the store, then a new id. A
			// newly created id is added to the patient as type 1 so later calls in the same pass
			// reuse it.
			cid = pdao.createCorrelatedId(getName());
			patient.addIdentifier(cid, Patient.TYPEID_CORRELATED);
		}
		
		return cid;
	}

	private PatientDAO getPatientDAO()
		throws Exception
	{				
		if (patientDAO == null)
			patientDAO = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();				
		return patientDAO;
	}
	
	/**
	 * isInChildDomain returns if the current patient identifier is in the child domain.
	 * @param pid
	 * @param dataDomain
	 * @return PatientIdentifier
	 * @throws Exception
	 */
	private PatientIdentifier isInChildDomain(PatientIdentifier pid, String dataDomain)
		throws Exception
	{
		PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();
		// Returns the first match or null. Any extra matches are ignored.
		PatientIdentifier[] corrPids = patientDAO.getLocalIdsForDomain(pid, dataDomain, pid.getDomain());
		if (corrPids.length != 0)
		{
			return corrPids[0];
		}
		return null;
	}
	
	/**
	 * identifierHasCorrelatedId.
	 * @param pid
	 * @param cid
	 * @param dataDomain
	 * @return boolean
	 */
	private boolean identifierHasCorrelatedId(PatientIdentifier pid, PatientIdentifier cid, String dataDomain)
	{
		PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();
		
		try
		{
			PatientIdentifier[] pids = patientDAO.getLocalIdsForDomain(cid, dataDomain, pid.getDomain());
			for (int i = 0; i < pids.length; i++)
			{
				if (pids[i].getId().equals(pid.getId()))
					return true;
			}
			
			return false;
		}
		catch (DataAccessException e)
		{
			// A failed lookup counts as "not correlated", so the caller stores the national
			// identifier again rather than failing.
			return false;
		}
		
	}
	
	private boolean isIdentifierInDomain(PatientIdentifier pid)
		throws Exception
	{
		PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();
		// The DAO reports an unknown identifier as -1. Any other value, including 0, means the
		// identifier is present.
		return (patientDAO.findCorrelatedIdByPatientId(pid, getName()) == -1) ? false : true;
	}
	
	public boolean doAdtLink(PatientRecord fromPatient, PatientRecord toPatient, String originatingDomain) throws Exception
	{	
		PatientRecord corrFromPatient = null;
		PatientRecord corrToPatient = null;
		PatientRecord newPatient = null;
		PatientRecord childCorrRecord = null;
		PatientIdentifier correlatedIdDfn = null;
		PatientIdentifier corrFromId = null;
		PatientIdentifier corrToId = null;
		// Decides whether the parent is told about the link. The flag ends up false only when the
		// from patient was just added and the to patient already existed. A new to patient sets it
		// back to true.
		boolean correlationFlag = true;
	    PatientOperationsDomain patientOperations = new PatientOperationsDomain(originatingDomain);
		
		if (parent != null) 
		{
			// In a child domain the patient is found through its ICN. An unknown ICN means a new
			// patient is added and correlated.
			corrFromId = patientOperations.getPossibleCorrId(ICN_DATA_DOMAIN, fromPatient.getICN(), getName());
			if (corrFromId == null)
			{
				// since we haven't had any kind of patient linkage in the past
				// we have to correlate for the future use of the system.
				newPatient = patientOperations.addNewPatient(fromPatient, originatingDomain);
				fromPatient.setCorrId(newPatient.getCorrId());
				correlationFlag = false;
			} else {			
				fromPatient.setCorrId(corrFromId.getId());
			}
			
			correlatedIdDfn = patientOperations.getPossibleCorrId(patientOperations.getNamingEntityPrefix(originatingDomain) 
					 														+ fromPatient.getStationId(), fromPatient.getDomain(), originatingDomain);
			// If the dfn is not there yet it has to be added.
			if (correlatedIdDfn == null && fromPatient.getDomain() != null) 
			{
				patientOperations.addNewLocalPatId(fromPatient, getName());
			}
			
			corrToId = patientOperations.getPossibleCorrId(ICN_DATA_DOMAIN, toPatient.getICN(), getName());
			
			if (corrToId == null)
			{
				newPatient = patientOperations.addNewPatient(toPatient, originatingDomain);
				toPatient.setCorrId(newPatient.getCorrId());
				correlationFlag = true;					
			} else {
				toPatient.setCorrId(corrToId.getId());
			}
		
			// Equal correlated ids mean the two patients are already linked here. A warning with
			// ADT_013 is built and the call returns true without linking or notifying the parent.
			if (fromPatient.getCorrId().equals(toPatient.getCorrId()))
			{
				//Both patients have the same correlatedId for this domain. 
				//No errors but cannot link the same two patient IDs.
				String idWarning = "ICN = " + fromPatient.getICN() + ", DFN/StationID = " + fromPatient.getDomain() + "/" + originatingDomain;
				// The returned exception is not thrown. The call only records the warning.
				IMSException.getIMSException((Throwable)null, null, null, ErrorCode.ADT_013, new String[] {idWarning});
				return true;
			}
			
			patientOperations.doLinkPatientId(fromPatient, toPatient, getName());
			patientOperations.auditToIdModification(fromPatient, toPatient.getCorrId(), getName(), ADTLINK);
			
			if (correlationFlag)
			{
				corrFromPatient = createCorrelatePatientRecord(fromPatient, getName());
				corrToPatient = createCorrelatePatientRecord(toPatient, getName());
	
				parent = this.getParent();
				parent.doAdtLink(corrFromPatient, corrToPatient, getName());
			}
		} else {
			// Top domain: link the patients in each child domain other than the originating one,
			// creating child correlations where they are missing.
			newPatient = null;
			// In the top domain, patients are found through the originating child's correlated
			// ids, which are its local ids here.
			corrFromId = patientOperations.getPossibleCorrId(originatingDomain, fromPatient.getDomain(), getName());
			corrToId = patientOperations.getPossibleCorrId(originatingDomain, toPatient.getDomain(), getName());
			if (children != null && children.size() > 0)
			{
				if (corrToId == null)
				{
					newPatient = patientOperations.addNewCorrelatedPatient(toPatient, getName());
					toPatient.setCorrId(newPatient.getCorrId());
					patientOperations.auditToIdModification(fromPatient, toPatient.getCorrId(), getName(), ADTLINK);
				}
				if (corrFromId != null)
				{
					fromPatient.setCorrId(corrFromId.getId());
					if (corrToId != null)
					{
						toPatient.setCorrId(corrToId.getId());
					}
				}
				
				Iterator iter = children.iterator();
				corrFromPatient = createCorrelatePatientRecord(fromPatient, getName());
				corrToPatient = createCorrelatePatientRecord(toPatient, getName());
				
				while (iter.hasNext())
				{
					childCorrRecord = null;
					AbstractDataDomain d = (AbstractDataDomain)iter.next();
					// The originating child already holds the link, so it is skipped. Every other
					// child gets the link or a new correlated entry.
					if (originatingDomain.equalsIgnoreCase(d.name))
					{
						continue;
					}
					PatientIdentifier pids = getOneLocalIdsForDomain(corrFromId, getName(), d.getName()); 
					if (pids != null &&
							corrFromPatient != null &&
							corrToPatient != null) {
						PatientIdentifier topids = getOneLocalIdsForDomain(corrToId, getName(), d.getName());
						if (topids == null) 
						{
							PatientRecord childRecord = createChildPatientRecord(corrToPatient, originatingDomain);
							String childCorrelatedId = patientOperations.addNewChildPatId(childRecord, d.getName());
							childCorrRecord = createCorrelatePatientRecord(corrToPatient, d.getName());
							childCorrRecord.setCorrId(newPatient != null ? newPatient.getCorrId() : corrToId.getId());
							childCorrRecord.setDomain(childCorrelatedId);
							childCorrRecord.setStationId(d.getName());
							patientOperations.addNewCorrPatId(childCorrRecord, getName());
							patientOperations.auditToIdModification(corrFromPatient, childCorrelatedId, d.getName(), ADTLINK);
							
							// corrFromPatient and corrToPatient are reused across children. Their
							// correlated ids are overwritten for each child before linking.
							corrToPatient.setCorrId(childCorrelatedId);
							corrFromPatient.setCorrId(pids.getId());
							patientOperations.doLinkPatientId(corrFromPatient, corrToPatient, d.getName());
							patientOperations.auditToIdModification(corrFromPatient, childCorrelatedId, d.getName(), ADTLINK);
						} else {
							corrToPatient.setCorrId(topids.getId());
							corrFromPatient.setCorrId(pids.getId());
							patientOperations.doLinkPatientId(corrFromPatient, corrToPatient, d.getName());
							patientOperations.auditToIdModification(corrFromPatient, corrToPatient.getCorrId(), d.getName(), ADTLINK);
						}
					} else { // we need to create a child correlation
						PatientIdentifier topids = getOneLocalIdsForDomain(corrToId, getName(), d.getName());
						if (topids == null)
						{
							PatientRecord childRecord = createChildPatientRecord(corrToPatient, originatingDomain);
							String childCorrelatedId = patientOperations.addNewChildPatId(childRecord, d.getName());
							childCorrRecord = createCorrelatePatientRecord(corrToPatient, d.getName());
							childCorrRecord.setCorrId(newPatient != null ? newPatient.getCorrId() : corrToId.getId());
							childCorrRecord.setDomain(childCorrelatedId);
							childCorrRecord.setStationId(d.getName());
							patientOperations.addNewCorrPatId(childCorrRecord, getName());
							patientOperations.auditToIdModification(corrFromPatient, childCorrelatedId, d.getName(), ADTLINK);
						}
					}
				}
				// After all children are done, the top-level link uses the to patient's correlated
				// id when one is known. Otherwise it uses the last child correlation created in
				// the loop.
				if (toPatient.getCorrId() != null)
				{
					//Link the parent ICN IDs for these two patients
					patientOperations.doLinkCorrPatientId(fromPatient, toPatient, getName());
					patientOperations.auditToIdModification(fromPatient, toPatient.getCorrId(), getName(), ADTLINK);
				} else if (fromPatient.getCorrId() != null) {
					//Link the parent ICN IDs for these two patients (from patient and link to child created above.)
					patientOperations.doLinkCorrPatientId(fromPatient, childCorrRecord, getName());
					patientOperations.auditToIdModification(fromPatient, childCorrRecord.getCorrId(), getName(), ADTLINK);
				}
			}
		}
		return true;
	}

	
	public boolean updateADT(PatientRecord updatePatient, String patientICN, String originatingDomain) throws Exception
	{	
		PatientRecord corrUpdatePatient = null;
		PatientRecord newPatient = null;
		PatientRecord childCorrRecord = null;
		PatientIdentifier correlatedId;
		PatientIdentifier correlatedIdForDfn;
		boolean status = false;  
	    PatientOperationsDomain patientOperations = new PatientOperationsDomain(originatingDomain);
		
		if (parent != null)
		{
			correlatedId = patientOperations.getPossibleCorrId(ICN_DATA_DOMAIN, patientICN , getName());
			correlatedIdForDfn = patientOperations.getPossibleCorrId(patientOperations.getNamingEntityPrefix(originatingDomain) 
			 									+ updatePatient.getStationId(), updatePatient.getDomain(), originatingDomain);
			if (correlatedId == null)
			{
				if (correlatedIdForDfn == null)
				{
					// There are no correlated ids so the patient has to be added.
					newPatient = patientOperations.addNewPatient(updatePatient, originatingDomain);	
					correlatedId = new PatientIdentifier(newPatient.getStationId(), newPatient.getDomain());
					correlatedIdForDfn = new PatientIdentifier(newPatient.getStationId(), newPatient.getDomain());					
				} else {
					/*
					 *  A dfn id was found but not a performance person so we must add it here
					 */
					updatePatient.setCorrId(correlatedIdForDfn.getId());
					// A local id with no ICN correlation gets the ICN entry added under the local
					// id's correlated id.
					correlatedIdForDfn = new PatientIdentifier(updatePatient.getStationId(), patientOperations.addNewICNPatId(updatePatient, getName())); 									
				}
			}	else {
				updatePatient.setCorrId(correlatedId.getId());
				correlatedIdForDfn = patientOperations.getPossibleCorrId(patientOperations.getNamingEntityPrefix(originatingDomain)
																						+ updatePatient.getStationId(), updatePatient.getDomain(), originatingDomain);
				if (correlatedIdForDfn == null)
				{
					correlatedIdForDfn = new PatientIdentifier(updatePatient.getStationId(), patientOperations.addNewLocalPatId(updatePatient, getName()));
				} else {
					// Objects.equals treats two null ids as equal. Only a real mismatch moves the
					// local id to the ICN's correlated id.
					if (!Objects.equals(correlatedId.getId(), correlatedIdForDfn.getId()))
					{
						status = patientOperations.moveLocalPatId(updatePatient, getName());
					}
				}
				updatePatient.setCorrId(correlatedId.getId());
				patientOperations.updateMPI(updatePatient, getName());
			}
			
			patientOperations.auditToIdModification(updatePatient, correlatedIdForDfn.getId(), getName(), ADTLINK);
			corrUpdatePatient = createCorrelatePatientRecord(updatePatient, getName());
			parent = this.getParent();			
			// The child reports to its parent using the correlated record. Its domain is this
			// domain's correlated id and its station is this domain's name.
			status = parent.updateADT(corrUpdatePatient, corrUpdatePatient.getDomain(), this.getName());
		}
		else //parent equals null
		{
			// Top domain: add or update the patient in each child domain other than the originating one.
			correlatedId = patientOperations.getPossibleCorrId(ICN_DATA_DOMAIN, patientICN, getName());
			newPatient = new PatientRecord(updatePatient);
			if (children != null && children.size() > 0)
			{
				Iterator iter = children.iterator();
				while (iter.hasNext())
				{
					AbstractDataDomain d = (AbstractDataDomain)iter.next();
					if (originatingDomain.equalsIgnoreCase(d.name))
					{
						continue;
					}
					
					// Only the first non-originating child sees a null correlatedId. That pass
					// creates the correlated patient and sets correlatedId, so later children take
					// the else branch and reuse it.
					if (correlatedId == null)
					{
						newPatient = patientOperations.addNewCorrelatedPatient(updatePatient, getName());
						PatientRecord childRecord = createChildPatientRecord(updatePatient, originatingDomain);
						String childCorrelatedId = patientOperations.addNewChildPatId(childRecord, d.getName());
						childCorrRecord = createCorrelatePatientRecord(updatePatient, d.getName());
						// newPatient is already the new correlated patient, so the child
						// correlation gets its correlated id.
						childCorrRecord.setCorrId(newPatient.getCorrId());
						childCorrRecord.setDomain(childCorrelatedId);
						childCorrRecord.setStationId(d.getName());
						patientOperations.addNewCorrPatId(childCorrRecord, getName());
						patientOperations.auditToIdModification(updatePatient, childCorrelatedId, d.getName(), ADTLINK);
						
						updatePatient.setCorrId(newPatient.getCorrId());
						correlatedId = new PatientIdentifier(newPatient.getStationId(), newPatient.getDomain());
						
						patientOperations.auditToIdModification(newPatient, newPatient.getCorrId(), getName(), ADTLINK);
					} else {
						PatientIdentifier updatePids = getOneLocalIdsForDomain(correlatedId, getName(), d.getName());
						PatientRecord childRecord = createChildPatientRecord(updatePatient, originatingDomain);
						
						if (updatePids != null) 
						{
							childRecord.setCorrId(updatePids.getId());
							patientOperations.addNewChildPatId(childRecord, d.getName());
						} else {
							String childCorrelatedId = patientOperations.addNewChildPatId(childRecord, d.getName());
							childCorrRecord = createCorrelatePatientRecord(updatePatient, d.getName());
							childCorrRecord.setCorrId(newPatient.getCorrId() != null ? newPatient.getCorrId() : correlatedId.getId());
							childCorrRecord.setDomain(childCorrelatedId);
							childCorrRecord.setStationId(d.getName());
							patientOperations.addNewCorrPatId(childCorrRecord, getName());
						}	
						
						// This is the auditing for child data domains.
						patientOperations.auditToIdModification(childRecord, childRecord.getCorrId(), d.getName(), ADTLINK);
					}						
				}
			}
		}
		// Always returns true. status is computed but does not change the result.
		return true;
	}
	
	public boolean doAdtUnlink(PatientRecord toPatient, PatientRecord mrgPatient, String originatingDomain) throws Exception
	{
		boolean retVal = false;
		boolean correlate = false;
		PatientRecord corrMrgPatient = null;
		PatientRecord corrToPatient = null;
		PatientRecord localPatient = null;
		PatientIdentifier pids[] = null;
	    PatientOperationsDomain patientOperations = new PatientOperationsDomain(originatingDomain);
		
	    if (parent != null)
	    {
	    	PatientIdentifier corrMrgId = patientOperations.getPossibleCorrId(ICN_DATA_DOMAIN, mrgPatient.getICN(), getName());
	    	if (corrMrgId == null)
	    	{
	    		IMSException.getIMSException((Throwable)null, null, null, ErrorCode.ADT_015, new String[] {"From Patient does not exist.  Patient ICN = " + mrgPatient.getICN() + "."});
	    		// The merge patient's ICN has no correlated id here. An ADT_015 warning is
	    		// recorded and false is returned without touching the parent.
	    		return retVal;
	    	}
	    	else
	    	{
	    		mrgPatient.setCorrId(corrMrgId.getId());
	    		
	    		if (mrgPatient.getDomain() == null)
	    		{
	    			// With no local id given, every local id under the merge patient's correlated
	    			// id is moved.
	    			pids = patientOperations.getAllLocalIds(corrMrgId, getName());  //We're passing the correlated id, not local.
	    			correlate = true;
	    		} else {
	    			PatientIdentifier tmppid = patientOperations.getPossibleCorrId(patientOperations.getNamingEntityPrefix(originatingDomain) 
																								+ mrgPatient.getStationId(), mrgPatient.getDomain(), originatingDomain);
	    			if (tmppid != null)
	    			{
	    				pids = new PatientIdentifier[1];
	    				pids[0] = tmppid;
	    			}
	    			correlate = true;
	    		}
	
	    		// An ICN that is null, or given as two double-quote characters, means the merge
	    		// patient is split off. Each of its local ids gets its own new MPI entry and
	    		// correlated id.
	    		if (toPatient.getICN() == null || toPatient.getICN().equals("\"\""))
	    		{
	    			for (int i=0; pids != null && i<pids.length; i++)
	    			{
	    				String newPatientCorrId = patientOperations.createMPIEntry(mrgPatient, originatingDomain);
	    				localPatient = new PatientRecord(1, pids[i].getId(), pids[i].getDomain());
	    				localPatient.setCorrId(newPatientCorrId);
	    				patientOperations.moveLocalPatId(localPatient, originatingDomain);  //Move all local_ids to new correlation_id
	    				
	    				patientOperations.auditToIdModification(mrgPatient, toPatient.getCorrId(), getName(), ADTUNLINK);
	    			}
	    		} else {		    	
	    			PatientIdentifier corrToId = patientOperations.getPossibleCorrId(ICN_DATA_DOMAIN, toPatient.getICN(), getName());
	    			
	    			if (corrToId == null)
	    			{
	    				String newPatientCorrId = patientOperations.createMPIEntry(mrgPatient, originatingDomain);
	    				toPatient.setCorrId(newPatientCorrId);	    					    				
	    				localPatient = patientOperations.addNewPatient(toPatient, originatingDomain);
	    			} else {
	    				toPatient.setCorrId(corrToId.getId());
	    			}
	    			
	    			if (pids == null)
	    			{
	    				patientOperations.addNewLocalPatId(toPatient, getName());
	    				patientOperations.auditToIdModification(mrgPatient, toPatient.getCorrId(), getName(), ADTUNLINK);
	    			} else {
	    				// More than one local id cannot be moved to a single to patient. This is
	    				// the only path after the merge patient is found that returns false, and
	    				// the parent is not told.
	    				if (pids.length > 1){
	    					return false;
	    				} else {
	    					if (!toPatient.getCorrId().equals(pids[0].getId())) 
	    					{
		    					//Move these local patient IDs to the correct  correlated ID.
		    					patientOperations.moveLocalPatId(toPatient, getName());
		    					patientOperations.auditToIdModification(mrgPatient, toPatient.getCorrId(), getName(), ADTUNLINK);
	    				    } else {
					    		// The to patient already owns this local id, so nothing changed
					    		// here and the parent is not asked to unlink.
					    		correlate = false;
	    				    }
	    				}
	    			}
	    			
	    			//Create the proper demographics for the ToPatient if missing
	    			PatientIdentifier tmppid = patientOperations.getPossibleCorrId(patientOperations.getNamingEntityPrefix(originatingDomain) 
																										+ toPatient.getStationId(), toPatient.getDomain(), originatingDomain);	
	    			// The to patient's own local id is added when missing and audited as a MOVE.
	    			if (tmppid == null)
	    			{
	    				patientOperations.addNewLocalPatId(toPatient, getName());
	    				patientOperations.auditToIdModification(toPatient, toPatient.getCorrId(), getName(), ADTMOVE);	//Move ID from mrgPatient to toPatient
	    			}
	    		}
	    		
	    		if (correlate)
	    		{
					corrMrgPatient = createCorrelatePatientRecord(mrgPatient, getName());
					corrToPatient = createCorrelatePatientRecord(toPatient, getName());
					
		    		parent = this.getParent();
		    		
		    		parent.doAdtUnlink(corrToPatient, corrMrgPatient, getName());
	    		}
	    	}
	    } else {  //Top domain.
	    	PatientIdentifier corrMrgId = patientOperations.getPossibleCorrId(originatingDomain, mrgPatient.getDomain(), getName());
	    	PatientIdentifier corrToId = patientOperations.getPossibleCorrId(originatingDomain, toPatient.getDomain(), getName());
	    	
	    	if (children != null && children.size() > 0)
			{
				Iterator iter = children.iterator();
			
				while (iter.hasNext())
				{
					PatientIdentifier[] corrpids = null;
					AbstractDataDomain d = (AbstractDataDomain)iter.next();
					if (originatingDomain.equalsIgnoreCase(d.name))
					{
						continue;
					}
					
					PatientRecord newPatientOtherDomain = null;
					PatientIdentifier corrids[] = patientOperations.getAllLocalIdsForDomain(corrMrgId, getName(), d.getName());
					
					if (corrids.length == 0) 
					{
						IMSException.getIMSException((Throwable)null, null, null, ErrorCode.ADT_015, new String[] {"No Correlated Entry.  Patient ICN = " + mrgPatient.getICN() 
																												+ ".  Correlated id in x domain = " + corrMrgId.getDomain()});
					} else {					
						corrpids = patientOperations.getAllLocalIds(corrids[0], d.getName());
						mrgPatient.setCorrId(corrids[0].getId());
						for (int i=0; corrpids != null && i<corrpids.length; i++)
						{
							if (corrToId == null)  //New Patient
							{
								// Only the first local id for the merge patient triggers creating
								// the to patient in this child. The other ids need no further
								// work.
								if (i == 0) // Short Cut.  Only need to check 1'st TO id.
								{		
									PatientRecord newChildRecord = createChildPatientRecord(toPatient, originatingDomain);
									String childCorrelatedId = patientOperations.addNewChildPatId(newChildRecord, d.getName());
									newPatientOtherDomain = new PatientRecord(1, childCorrelatedId, d.getName());
									patientOperations.auditToIdModification(mrgPatient, newChildRecord.getCorrId(), d.getName(), ADTUNLINK);
								}
							}	
						}
						PatientRecord delPatient = new PatientRecord(1, corrids[0].getId(), d.getName());
						delPatient.setCorrId(corrMrgId.getId());
					} 
					
					// When the to patient had no correlation, it is created here once per
					// non-originating child. The child id made above is then attached to it.
					if (corrToId == null) //TO ID is a new user with no linkage to another domain in the MPI 
					{
						//If the two IDs do not exist, then they have to be created and the
						//ICN needs to be updated for each ID ith the new ICN.
						PatientRecord newPatient = patientOperations.addNewCorrelatedPatient(toPatient, getName());
						if (newPatientOtherDomain != null)
						{
							newPatientOtherDomain.setCorrId(newPatient.getCorrId());
							patientOperations.addNewLocalPatId(newPatientOtherDomain, getName());
						}
					} 
					
					patientOperations.auditToIdModification(mrgPatient, null, getName(), ADTUNLINK);
				}
			}	    	
	    }
	    
	    return true;
	}
	
	/**
	 * Builds the record as the parent sees it. The domain becomes the correlated id and the
	 * station becomes this domain's name. For example, correlated id "42" in domain D gives domain
	 * "42", station D.
	 */
	private PatientRecord createCorrelatePatientRecord(PatientRecord currentPatient, String currentDomain)
	{
		PatientRecord correlatedPatient = new PatientRecord(currentPatient);
		correlatedPatient.setDomain(currentPatient.getCorrId());
		correlatedPatient.setStationId(currentDomain);
		return correlatedPatient;
	}
	
	/**
	 * Builds the record for a sibling child. The ICN becomes the local id and the originating
	 * station is kept.
	 */
	private PatientRecord createChildPatientRecord(PatientRecord currentPatient, String originatingStation)
	{
		PatientRecord correlatedPatient = new PatientRecord(currentPatient);
		correlatedPatient.setDomain(currentPatient.getICN());
		correlatedPatient.setStationId(originatingStation);
		return correlatedPatient;
	}
	
	/**
	 * Returns the first local id of the correlated id in the child domain, or null when there is
	 * none.
	 */
	private PatientIdentifier getOneLocalIdsForDomain(PatientIdentifier correlatedId, String currDomain, String childDomain)
	throws Exception
	{
		PatientOperationsDomain patientOperations = new PatientOperationsDomain(currDomain);
		PatientIdentifier pids[] = patientOperations.getAllLocalIdsForDomain(correlatedId, currDomain, childDomain);
		
		if (pids != null && pids.length > 0)
		{
			return pids[0];
		}
		return null;
	}

	/**
	 * collectObservations.
	 * @param id
	 * @param template
	 * @param rangeStart
	 * @param rangeEnd
	 * @param requestingFacility
	 * @param adapterFactory
	 * @param exceptionList
	 * @return Collection
	 * @throws Exception
	 */
	public Collection<Object> collectObservations(final PatientIdentifier id,
	                                              final String template,                                                  
	                                              final String rangeStart,
	                                              final String rangeEnd,
	                                              final String requestingFacility,
	                                              final AdapterFactory adapterFactory,
	                                              final ExceptionList exceptionList) 
	    throws Exception
	{
		PatientDAO patientDAO = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();		
		
		Collection<Object> observations;

		// Child domains only translate the id to their correlated id. Collection always happens
		// from the top domain.
		if (parent != null)
		{
			// we need to get the correlated id from this domain to pass to the parent
			PatientIdentifier correlatedId = patientDAO.getCorreledId(id, getName());
			// A child that does not know the patient throws, while the top domain returns an empty
			// result instead.
			if (correlatedId == null) 
				throw new PatientNotKnownException();
			observations = parent.collectObservations(correlatedId, template, rangeStart, rangeEnd, requestingFacility, adapterFactory, exceptionList);
		} else {		
			observations = new ArrayList<Object>();			
			
			if (children != null && children.size() > 0)
			{
				Iterator iter = children.iterator();
				
				// get the correlated id from this domain
                final List<Thread> threadList = new ArrayList<Thread>();
                final PatientIdentifier correlatedId = patientDAO.getCorreledId(id, getName());
                if (null == correlatedId) {
                    // Patient not known in this domain; nothing to collect.
                    return observations;                    
                }
				while (iter.hasNext())
				{
					final CorrelatingDataDomain d = (CorrelatingDataDomain)iter.next();
					final PatientIdentifier[] pids = patientDAO.getLocalIdsForDomain(correlatedId, getName(), d.getName());					
					for (int i = 0; i < pids.length; ++i)
					{
						final PatientIdentifier pid = pids[i];							
						// One thread is started per local id per child. Failures are added to
						// exceptionList rather than thrown, so the caller has to inspect that
						// list.
						Thread t = new Thread(new Runnable()
						{
							public void run()
							{	
								try
								{
									d.collect(observations, pid, template, rangeStart,
										rangeEnd, requestingFacility, adapterFactory,
										exceptionList);
								}
								catch (Exception e)
								{
									exceptionList.addCause(e);
								}
							}
						});
						threadList.add(t);
						t.start();
					}

					// need to make sure all threads are done before
					// leaving.
					for (int i = threadList.size() - 1;
						i >= 0 && threadList.size() != 0; )
					{
						try
						{		
							threadList.get(i).join();
							i--;
						}
						catch (InterruptedException e)
						{
							Thread.currentThread().interrupt();
							throw new IllegalStateException(
									"Interrupted while waiting for data collection threads.", e);
						}
					}					
				}				
			} else {	
                // A top domain without children collects directly, and only when it knows the
                // patient.
                final PatientIdentifier correlatedId = patientDAO.getCorreledId(id, getName());
                if (null != correlatedId) {                    		
				    collect(observations, correlatedId, template, rangeStart, rangeEnd, requestingFacility, adapterFactory, exceptionList);
                }
			}
		}					
		return observations;
	}
			
	public static void resetStats() {
		// lastTime is not reset, so after a reset printStats still shows the time of the last
		// correlation.
		corrCount = patientFound = findPatient = 0;
	}
	
	public static void printStats() {
	   // Prints only once at least one correlatePatient call has been counted.
	   if (0 < corrCount) {
	  	System.out.println(new StringBuffer(CorrelatingDataDomain.class.getName())
	  		.append("\n\tNumber of messages processed: ").append(corrCount)
	  		.append("\n\t   Last Time: ").append(0 < lastTime ? df.format(new Date(lastTime)) : "")
	  	    .append("\n\tFound in IMS: ").append(patientFound)
	  	    .append("\n\t Queried MPI: ").append(findPatient)
	  	    .append("\n").toString());
	   }
	}			   
}
