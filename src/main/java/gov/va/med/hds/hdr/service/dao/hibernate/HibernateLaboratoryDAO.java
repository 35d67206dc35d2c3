/*
 * Stores and queries lab tests through named Hibernate queries. findLabTests opens and closes its
 * own session for each read. storeLabTests works in the request-bound session and transaction from
 * HibernateDAO, and uses findLabTest to find an already stored copy of each test before replacing
 * it.
 */
package gov.va.med.hds.hdr.service.dao.hibernate;

import gov.ixlavia.common.util.DateTimeUtility;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.busobj.vhim.common.ActId;
import gov.va.med.hds.hdr.busobj.vhim.lab.LabRequest;
import gov.va.med.hds.hdr.busobj.vhim.lab.LabTest;
import gov.va.med.hds.hdr.service.dao.DataAccessException;
import gov.va.med.hds.hdr.service.dao.LaboratoryDAO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Provides methods for storing and retreiving VistA lab test
 * objects using hibernate as the persistence framework.
 *
 */
public class HibernateLaboratoryDAO
extends HibernateDAO
implements LaboratoryDAO
{
	/**
	 * These query names must be defined in the Hibernate mappings; the HNQP constants are the
	 * parameter names those queries bind.
	 */
	private static final String HNQ_FINDCANDIDATE =
		"gov.va.med.hds.hdr.service.dao.hibernate." +
		"HibernateLaboratoryDAO.findLabTest";
	private static final String HNQ_FINDCANDIDATES =
		"gov.va.med.hds.hdr.service.dao.hibernate." +
		"HibernateLaboratoryDAO.findLabTests";

	private static final String HNQP_DFN = "dfn";
	private static final String HNQP_ASSIGNINGAUTHORITY = "aa";
	private static final String HNQP_START = "start";
	private static final String HNQP_END = "end";
	private static final String HNQP_COLLECTIONDATE = "collectionDate";
	private static final String HNQP_ACCESSIONID = "accessionId";

	public HibernateLaboratoryDAO(SessionFactory sessionFactory)
	{
		super(sessionFactory);
	}

	private LabTest findLabTest(
			Session session,
			PatientIdentifier patientIdentifier,
			ActId accessionId,
			Double specimenCollectionDate)
	throws DataAccessException
	{
		Query findCandidate = session.getNamedQuery(HNQ_FINDCANDIDATE);
		findCandidate.setString(HNQP_DFN, patientIdentifier.getId());
		findCandidate.setString(HNQP_ASSIGNINGAUTHORITY, patientIdentifier.getDomain());
		findCandidate.setString(HNQP_ACCESSIONID, accessionId.getExtValue());
		// The collection date is unboxed here, so a null date fails with a NullPointerException.
		findCandidate.setDouble(HNQP_COLLECTIONDATE, specimenCollectionDate.doubleValue());

		// uniqueResult returns null when nothing matches and throws a HibernateException when more
		// than one row does, which storeLabTests turns into a DataAccessException.
		return (LabTest) findCandidate.uniqueResult();
	}

	public Set<LabTest> findLabTests(
			PatientIdentifier patientIdentifier,
			String startDateTime,
			String endDateTime)
	throws DataAccessException
	{
		// Convert start and end time to double.
		Double start = DateTimeUtility.isoTime2Double(startDateTime);
		Double end = DateTimeUtility.isoTime2Double(endDateTime);
		Set labTests = null;
		Session session;
		// Uses a separate session, not the request one, and the finally block closes it even when
		// the query throws.
		session = sessionFactory.openSession();
		try {
		Query findLabTests = session.getNamedQuery(HNQ_FINDCANDIDATES);
		findLabTests.setString(HNQP_DFN, patientIdentifier.getId());
		findLabTests.setString(HNQP_ASSIGNINGAUTHORITY, patientIdentifier.getDomain());
		findLabTests.setDouble(HNQP_START, start.doubleValue());
		findLabTests.setDouble(HNQP_END, end.doubleValue());
		
		// Copying into a HashSet drops results that are equal under LabTest equality.
		labTests = new HashSet(findLabTests.list());
		
		} finally {
			session.close();
		}

		return labTests;
	}

	public void storeLabTests(List<LabTest> labTests) throws DataAccessException {
		// Holds the tests saved so far in this call, so a later equal test in the same list is
		// compared with the one just saved instead of being queried again.
		List<LabTest> retList = new ArrayList<LabTest>();
		try {
			Session session = getHibernateSession();
			beginTransaction();
			// Each test must have at least one lab request: the date comes from the first one in
			// that collection's iteration order. An empty collection throws
			// ArrayIndexOutOfBoundsException, which the HibernateException catch does not handle.
			for (LabTest unpersisted : labTests) {
				// extract some fields
				Double specimenCollectionDate = 
					((LabRequest) unpersisted.getLabRequests().toArray(new LabRequest[0])[0]).getSpecimenCollection().getCollectionDate();
				LabTest persisted;
				if (retList.contains(unpersisted)) {
					persisted = retList.get(retList.indexOf(unpersisted));
				} else {
					persisted = findLabTest(session, unpersisted.getPatientVisit().getPatientId(), unpersisted.getAccessionId(),
											specimenCollectionDate);
				}
				if (persisted != null) {
					// A stored copy wins only when it is strictly newer. For example, stored 10:05
					// against incoming 10:00 skips the incoming test, which is then left out of
					// the result; equal times replace the stored copy.
					if (persisted.getLastUpdateDate().getTime() > unpersisted.getLastUpdateDate().getTime()) {
						continue; // we have a more recently updated record
					}
					// The older copy is removed from both the result list and the database before
					// the incoming test is saved in its place.
					retList.remove(persisted);
					session.delete(persisted);
				}
				// put back the persisted thing as the unpersisted because
				// in one call to this method, one test for one patient can come in more than once
				session.save(unpersisted);
				// Flushing writes the changes now, so a later findLabTest query in this session
				// sees them.
				session.flush();
				retList.add(unpersisted);
			}
		} catch (HibernateException he) {
			throw new DataAccessException("Error persisting laboratory tests.", he);
		}
		// put the updated list back into the method parameter
		labTests.clear();
		labTests.addAll(retList);
	}
}
