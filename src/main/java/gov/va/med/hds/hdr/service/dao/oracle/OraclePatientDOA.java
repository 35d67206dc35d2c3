package gov.va.med.hds.hdr.service.dao.oracle;

import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.common.util.DateTimeUtility;
import gov.va.med.hds.hdr.busobj.patient.Patient;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.busobj.patient.PatientRecord;
import gov.va.med.hds.hdr.common.datasource.DataSourceManager;
import gov.va.med.hds.hdr.common.util.Checksum;
import gov.va.med.hds.hdr.service.dao.DataAccessException;
import gov.va.med.hds.hdr.service.dao.PatientDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * This data access object is used to access identity data for a particular data domain. This DOA is intended 
 * for use in an Oracle environment.
 */
public class OraclePatientDOA implements PatientDAO
{
	//Query templates
	private static final String SQL_GETCORELATEDID = "select correlated_id from domain_id where domain=? and domain_id=? and state='ACTIVE' and clinicals='Y'";
	private static final String SQL_GETLOCALIDS = "select domain, domain_id from domain_id where correlated_id=? and domain<>? and state='ACTIVE' and clinicals='Y'";
	private static final String SQL_GETIDS = "select domain, domain_id from domain_id where correlated_id = ? and state='ACTIVE' and clinicals='Y'";
	private static final String SQL_GETLOCALIDSFORDOMAIN = "select domain_id from domain_id where correlated_id=? and domain=? and state='ACTIVE' and clinicals='Y'";
	private static final String SQL_GETMPIINFO = "select correlated_id, first_nm, middle_nm, last_nm, suffix, ssn, dob from mpi where correlated_id=?";

	private static final String SQL_FINDNATIONALID = "select domain_id from domain_id where domain=? and correlated_id in (select correlated_id from domain_id where domain=? and domain_id=?) and state='ACTIVE' and clinicals='Y'";
	private static final String SQL_FINDLOCALCORRELATION = "select correlated_id, domain_id, domain from domain_id where domain='FHIE.GOV/VA0' and correlated_id in (select correlated_id from domain_id where domain_id=? and domain=?)";
	
	private static final String SQL_FINDTHISAUDIT = "select date_time from id_modification where domain_id=? and domain=? and icn=? and operation=? and fr_icn=? and fr_domain_id=? and fr_domain=?";

	private static final String SQL_UPDATECORRELATEDID = "update domain_id set correlated_id = ? where domain = ? and domain_id = ?";
	private static final String SQL_MOVEIDENTIFIERS = "update domain_id set correlated_id = ? where correlated_id = ?";

	/**
	 * Fragments joined by MessageFormat in mvLocalPatID and linkFromTo; their leading spaces keep
	 * the words apart.
	 */
	private static final String SQL_UPDATECORRELATION = "update domain_id set ";
	private static final String SQL_WHERECORRELATED = "where correlated_id=?";
	private static final String SQL_WHEREDOMAINID = " domain_id=?";
	private static final String SQL_WHERESTATIONID = " domain=?";
	/**
	 * Positional insert. It relies on mpi having exactly eight columns in this order, with the
	 * last set to the literal 'FALSE'.
	 */
	private static final String SQL_NEWMPI = "insert into mpi values (?, ?, ?, ?, ?, ?, ?, 'FALSE')";
	private static final String SQL_NEWIDMOD = "insert into id_modification (date_time,source_corr_id,destination_corr_id,source_first_nm,source_last_nm,source_ssn,source_dob,domain_id,domain,operation) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	private static final String SQL_AUDITADT = "insert into id_modification (date_time,source_corr_id,destination_corr_id,source_first_nm,source_last_nm,source_ssn,source_dob,domain_id,domain,operation,icn,fr_icn,fr_domain_id,fr_domain) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	private static final String SQL_NEWCORRELATION = "insert into domain_id (correlated_id, domain, domain_id, state, clinicals) values (?, ?, ?, 'ACTIVE', 'Y')";

	private static final String SQL_UPDATEPATIENTDEMOGRAPH = "update mpi set first_nm=?, middle_nm=?, last_nm=?, suffix=?, ssn=?, dob=? where correlated_id=?";
	
	private static final String SQL_MPIREMOVE = "delete from mpi where correlated_id=?";
	private static final String SQL_DMNREMOVE = "delete from domain_id where correlated_id=?";
	private static final String SQL_CORRREMOVE = "delete from domain_id where correlated_id=? and domain=?";
	private static final String SQL_INSERTCORRELATED = "insert into mpi (correlated_id) values (?)";
	private static final String SQL_INSERTMPI = "insert into mpi (correlated_id, first_nm, middle_nm, last_nm, suffix, ssn, dob) values (?,?,?,?,?,?,?)";
	
	private static final String SQL_INSERTDOMAINID = "insert into domain_id (correlated_id, domain, domain_id, state, clinicals) values (?,?,?,'ACTIVE','Y')";
	/**
	 * Writes the status column. None of the queries here filter on status; they filter on state.
	 */
	private static final String SQL_UPDATEIDENTIFIERSTATUS = "update domain_id set status=? where correlated_id=? and domain=? and domain_id=?";
	
	private static final String ICN_DATA_DOMAIN = "FHIE.GOV/VA0";
	
	public PatientIdentifier getCorreledId(PatientIdentifier pid, String dataDomain) throws DataAccessException {
	    
	    PatientIdentifier correlatedId = null;
	    try {
	    	SimpleJdbcTemplate jdbcTemplate =
	    		new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(dataDomain));

	    	// queryForInt throws when no row or more than one row matches. A patient without
	    	// exactly one active correlation therefore ends in DataAccessException here rather
	    	// than a null return. The domain is uppercased before the lookup; the identifier is
	    	// not.
	    	int cid = jdbcTemplate.queryForInt(SQL_GETCORELATEDID,
	    			                           new Object[] {pid.getDomain().toUpperCase(), pid.getId()});
	    	correlatedId = new PatientIdentifier(dataDomain, Integer.toString(cid));
	    }
	    catch (Exception e) {
		    throw new DataAccessException("An error occurred while getting the patients correlated ID from the data store.", e);
	    }
	    
	    return correlatedId;
    }
	
	public PatientIdentifier findCorrelatedIdForPatient(Patient patient, String dataDomain) throws DataAccessException {
        // Check if patient has a correlated identifier for the given data domain...
        //
        PatientIdentifier cid = patient.getCorrelatedIdForDomain(dataDomain);

        if (cid == null) {
            // No correlated identifier for patient for given domain found yet..
            //
            // Check if patient has a non-local patient identifier that can
            // be used to find a correlated identifier...
            //
        	long correlatedId = -1;

        	// Type 2 identifiers are tried first and the first match wins. Type 0 identifiers are
        	// tried only when none of them matched. A lookup that finds several correlated IDs
        	// throws and ends the whole search.
        	PatientIdentifier[] nids = patient.getIdentifiers(Patient.TYPEID_NATIONAL);
        	for (PatientIdentifier nid : nids) {
        		correlatedId = findCorrelatedIdByPatientId(nid, dataDomain);
        		
        		if (correlatedId != -1) {
                    cid = new PatientIdentifier(dataDomain, Long.toString(correlatedId));
                    // Records the found ID on the patient, so later calls for this domain return
                    // it without a query.
                    patient.addIdentifier(cid, Patient.TYPEID_CORRELATED);
        			break;
        		}
        	}

        	if (cid == null) {
            	// Check if patient has a local patient identifier that can
            	// be used to find a correlated identifier...
                //
        		PatientIdentifier[] lids = patient.getIdentifiers(Patient.TYPEID_ANY);
        		for (PatientIdentifier lid : lids) {
            		correlatedId = findCorrelatedIdByPatientId(lid, dataDomain);
            		
            		if (correlatedId != -1) {
                        cid = new PatientIdentifier(dataDomain, Long.toString(correlatedId));
                        patient.addIdentifier(cid, Patient.TYPEID_CORRELATED);
                        return cid;
            		}
            	}
        	}
        }
        
        return cid;
    }
	
	/**
	 * Get a list of local identifiers for a patient. There will be different local 
	 * identifiers from each data providing domain.
	 * 
	 * @param pid The correlated id for the patient.
	 * @param dataDomain The data domain.
	 * @return The local identifiers for the patient.
	 * @throws DataAccessException If there is a problem collecting the information 
	 * from the underlying data source.
	 */
	public PatientIdentifier[] getLocalIds(PatientIdentifier pid, String dataDomain) throws DataAccessException
	{
	    try 
	    {
	    	SimpleJdbcTemplate jdbcTemplate =
	    		new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(dataDomain));

	    	ParameterizedRowMapper<PatientIdentifier> rowMapper = new ParameterizedRowMapper<PatientIdentifier>()
		    {
				public PatientIdentifier mapRow(ResultSet rs, int rowNum) throws SQLException 
				{
					return new PatientIdentifier(rs.getString("DOMAIN"), rs.getString("DOMAIN_ID"));
				}
		    };
		    
		    // Rows of pid's own domain are excluded, so the correlated ID row itself does not come
		    // back.
		    List<PatientIdentifier> pids = jdbcTemplate.query(SQL_GETLOCALIDS, rowMapper, new Object[]{pid.getId(), pid.getDomain()});
		    return pids.toArray(new PatientIdentifier[pids.size()]);
		}
		catch (Exception e)
		{
			throw new DataAccessException("An error occurred while getting the patients local IDs from the data store.", e);
		}
	}
	
	public PatientIdentifier[] findIdsByCorrelatedId(Long correlatedId, String dataDomain) throws DataAccessException
	{
	    try 
	    {
	    	SimpleJdbcTemplate jdbcTemplate =
	    		new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(dataDomain));

	    	ParameterizedRowMapper<PatientIdentifier> rowMapper = new ParameterizedRowMapper<PatientIdentifier>()
		    {
				public PatientIdentifier mapRow(ResultSet rs, int rowNum) throws SQLException 
				{
					return new PatientIdentifier(rs.getString("DOMAIN"), rs.getString("DOMAIN_ID"));
				}
		    };
		    
		    // Only ACTIVE rows with clinicals 'Y' are returned; the array is empty when there are
		    // none.
		    List<PatientIdentifier> pids = jdbcTemplate.query(SQL_GETIDS, rowMapper, new Object[]{correlatedId});
		    return pids.toArray(new PatientIdentifier[pids.size()]);
		}
		catch (Exception e)
		{
			throw new DataAccessException("An error occurred while getting the patients local IDs from the data store.", e);
		}
	}

	/**
	 * Move all identifiers contained within the fromCorrelatedId over to the toCorrelatedId.
	 * @param patient The patient whose correlated identifier for fromCorrelatedId is removed.
	 * @param fromCorrelatedId The correlated Id with the list of local identifiers that will be moved.
	 * @param toCorrelatedId The new correlated Id that the local identifiers will be moved to.
	 * @param dataDomain The data domain.
	 * @throws DataAccessException If there is a problem performing this operation.
	 */
	public void moveIdentifiers(Patient patient, Long fromCorrelatedId, Long toCorrelatedId, String dataDomain) throws DataAccessException
	{
	    try 
	    {
	    	SimpleJdbcTemplate jdbcTemplate =
	    		new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(dataDomain));

	    	// Only ACTIVE rows with clinicals 'Y' are read, so only those get audit rows. The bulk
	    	// update below moves every row of the old ID whatever its state.
	    	PatientIdentifier[] movingPids = findIdsByCorrelatedId(fromCorrelatedId, dataDomain);

	    	// Timestamp in ISO format for the audit rows.
			String isoTime = DateTimeUtility.getCurrentTime();

	    	// Now iterate through the identifiers to add an appropriate row in the 
	    	// ID_MODIFICATION table before actually modifying them.
	    	for (PatientIdentifier pid : movingPids)
	    	{
				// Audit rows are written before the move so that each one still names the source
				// ID. All of them share one timestamp and carry no demographics.
				jdbcTemplate.update(SQL_NEWIDMOD,
	                     new Object[] { isoTime,
	                    		        fromCorrelatedId,
	                                    toCorrelatedId,
	                                    null,
	                                    null,
	                                    null,
	                                    null,
	                                    pid.getId(),
	                                    pid.getDomain(),
	                                    "LINK_AUDIT"});
	    	}
	    	
	    	jdbcTemplate.update(SQL_MOVEIDENTIFIERS, new Object[] { toCorrelatedId, fromCorrelatedId });
	    	
	    	// Remove the domain identifer that represents the correlated Id of the patient that was deleted
	    	// as a result of the link operation.
	    	PatientIdentifier deletedPatientId = new PatientIdentifier(dataDomain, fromCorrelatedId.toString());
	    	// Drops the old correlated ID (type 1) from the in-memory patient only; its mpi row is
	    	// left as is.
	    	patient.removeIdentifier(deletedPatientId, Patient.TYPEID_CORRELATED);
	    }
	    catch (Exception e)
	    {
		    throw new DataAccessException("An error occurred while moving the identifiers.", e);
	    }
	}
	

	/**
	 * Removes every domain_id row of the ID whatever its state; the mpi row stays.
	 */
	public void deleteIdentifiers(Long correlatedId, String dataDomain) throws DataAccessException
	{
	    try 
	    {
	    	SimpleJdbcTemplate jdbcTemplate =
	    		new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(dataDomain));
	    	jdbcTemplate.update(SQL_DMNREMOVE, new Object[] { correlatedId });
	    }
	    catch (Exception e)
	    {
		    throw new DataAccessException("An error occurred while deleting the identifiers.", e);
	    }
	}	

	/**
	 * This method will get the correlated id for a domain id, then get all local ids associated with
	 * that correlated ID.
	 * 
	 * @param pid Patient ID to get existing LOCAL patient IDs for.
	 * @param dataDomain The domain for the database.
	 * @return Returns the LOCAL patient id for the patient passed.
	 * @throws DataAccessException If an error occurs getting the existing LOCAL patient ID.
	 */
	public PatientRecord[] getExistingLocalId(PatientIdentifier pid, String dataDomain) throws DataAccessException
	{
		try
		{
	    	SimpleJdbcTemplate jdbcTemplate =
	    		new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(dataDomain));

	    	ParameterizedRowMapper<PatientRecord> rowMapper = new ParameterizedRowMapper<PatientRecord>()
		    {
				public PatientRecord mapRow(ResultSet rs, int rowNum) throws SQLException 
				{
					// DOMAIN_ID is passed both as the second and as the last argument of the
					// record.
					return new PatientRecord(rs.getInt("CORRELATED_ID"), 
											 rs.getString("DOMAIN_ID"), 
					                         rs.getString("DOMAIN"),
					                         null,
					                         null,
					                         null,
					                         null,
					                         null,
					                         null,
				                             rs.getString("DOMAIN_ID"));
				}
		    };
		    
		    // Returns the ICN-domain rows that share a correlated ID with the given identifier, or
		    // an empty array when the identifier is unknown.
		    List<PatientRecord> patientRecords = jdbcTemplate.query(SQL_FINDLOCALCORRELATION, 
										    rowMapper, new Object[]{pid.getId(), pid.getDomain()});
		    return patientRecords.toArray(new PatientRecord[patientRecords.size()]);
		}
		catch (Exception e)
		{
			throw new DataAccessException("An error occurred while getting the patients local IDs from the data store.", e);
		}
	}
	
	/**
	 * Get a list of local identifiers for a patient with respect to a specific data domain. 
	 * There will be different local identifiers from each data providing domain. 
	 * 
	 * @param pid The correlated id for the patient.
	 * @param dataDomain The data domain of the underlying data source.
	 * @param domain The domain whose local ids of this patient will be retrieved.
	 * @return The local identifiers for the patient in a specific domain.
	 * @throws DataAccessException If there is a problem collecting the information 
	 * from the underlying data source.
	 */
	public PatientIdentifier[] getLocalIdsForDomain(PatientIdentifier pid, String dataDomain, final String domain) throws DataAccessException
	{
	    try 
	    {
	    	SimpleJdbcTemplate jdbcTemplate =
	    		new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(dataDomain));

	    	ParameterizedRowMapper<PatientIdentifier> rowMapper = new ParameterizedRowMapper<PatientIdentifier>()
	    	{
	    		public PatientIdentifier mapRow(ResultSet rs, int rowNum) throws SQLException 
				{
					// The domain comes from the argument, not from the row.
					return new PatientIdentifier(domain, rs.getString("DOMAIN_ID"));
				}
			};
		    
		    List<PatientIdentifier> pids = 
		    	jdbcTemplate.query(SQL_GETLOCALIDSFORDOMAIN, 
	    			               rowMapper,
	    			               new Object[] {  Integer.parseInt(pid.getId().toUpperCase()),
	    			    		                                domain.toUpperCase()});

		    return pids.toArray(new PatientIdentifier[pids.size()]);
		}
		catch (Exception e)
		{
			throw new DataAccessException("An error occurred while getting the patients local identifiers with the specified domain from the data store.", e);
		}
	}

	/**
	 * Use the patient identifier to find the correlated id for the patient. The domain and identifier 
	 * are matched exactly; if nothing is found and the identifier belongs to the given data domain, 
	 * a match on the ICN without checksum is tried.
	 * 
	 * @param pid The patients identifier to use when searching for the patients correlation id.
	 * @param dataDomain The data domain.
	 * @return The correlated ID, or -1 if none was found.
	 * @throws DataAccessException If there is a problem performing this operations. 
	 */
	public long findCorrelatedIdByPatientId(PatientIdentifier pid, String dataDomain) throws DataAccessException
	{
		long retVal = -1;

	    try
		{
	    	SimpleJdbcTemplate jdbcTemplate =
	    		new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(dataDomain));

	    	ParameterizedRowMapper<Long> rowMapper = new ParameterizedRowMapper<Long>()
	    	{
	    		public Long mapRow(ResultSet rs, int rowNum) throws SQLException 
				{
					return rs.getLong("CORRELATED_ID");
				}
			};
	    	
	    	// Unlike SQL_GETCORELATEDID, this query has no state or clinicals filter. Inactive
	    	// rows therefore count as matches and can raise the multiple-ID error.
	    	List<Long> correlatedIds = 
		    	jdbcTemplate.query("SELECT CORRELATED_ID FROM DOMAIN_ID WHERE DOMAIN=? and DOMAIN_ID=?", 
		    			           rowMapper,
		    			           new Object[] { pid.getDomain(), pid.getId()});
	    	
	    	if ( correlatedIds != null && correlatedIds.size() != 0 )
	    	{
	    		if ( correlatedIds.size() == 1)
	    		{
	    			retVal = correlatedIds.get(0);
	    		}
	    		else
	    		{	    			
	    			// Thrown inside the try but passed through unchanged by the first catch, so
	    			// callers see this message rather than the generic one.
	    			throw new DataAccessException(String.format("Warning: Multiple correlated IDs found for single domain/domain_id cobination. Domain: %s, Domain ID: %s.", pid.getDomain(), pid.getId()));
	    		}
	    	}
	    }
	    catch (DataAccessException dae)
		{
			throw dae;
		}
		catch (Exception e)
		{
			throw new DataAccessException("A problem was encountered while finding the correlated ID by patient Id.", e);
		}

	    if ( retVal == -1)
	    {
			// Test for ICN checksum in pid.
			if ( pid.getDomain().equals(dataDomain) )
			{
				retVal = findCorrelatedIdByICNNoChecksum(pid, dataDomain, retVal);
			}
	    }
	    
	    return retVal;

	}

	public long findCorrelatedIdByICNNoChecksum(PatientIdentifier pid, String dataDomain, long corrId ) throws DataAccessException
	{
		long retVal = -1;
		
		// Splits on every 'V', and trailing empty parts are dropped. "1234V" gives one part and
		// "12V34V5" gives three, and both return -1 without a query. "1234V5" gives ["1234", "5"],
		// and the query below then matches "1234V%".
		String ICN[] = pid.getId().split("V");
		
		if (ICN.length != 2)
		{
			return retVal;
		}
		
		
		try
		{
	    	SimpleJdbcTemplate jdbcTemplate =
	    		new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(dataDomain));

	    	
			// Each match also stores the full ICN under the found correlated ID.
			ParameterizedRowMapper<Long> rowMapper = new ParameterizedRowMapper<Long>()
			{
			    public Long mapRow(ResultSet rs, int rowNum) throws SQLException
			    {
			    	// For every matched row the mapper also inserts the full identifier under the
			    	// ICN data domain for that correlated ID, so this query writes as well as
			    	// reads. Several matches are rejected by the count query before this query
			    	// runs, so the inserts happen only for a single match.
			    	PatientRecord patRec = new PatientRecord(2, pid.getId(), pid.getDomain(), "", "", "", "", "", "", pid.getId());
			    	long corrId = rs.getLong("CORRELATED_ID");
			    	patRec.setCorrId(Long.toString(corrId));
			    		try {
							addICNPatID (patRec, dataDomain);
						} catch (DataAccessException e) {
							// The mapper may only throw SQLException, so the DataAccessException
							// is rewrapped with its message alone; the outer catch then wraps it
							// again as a general lookup failure.
							throw new SQLException(e.getMessage());
						}
			    	return corrId;
			    }
			};
			
			int matches = jdbcTemplate.queryForInt("SELECT COUNT(*) FROM DOMAIN_ID WHERE DOMAIN=? and DOMAIN_ID LIKE ?",
					new Object[] { pid.getDomain(), ICN[0].concat("V%")});
			if (matches > 1)
			{
				throw new DataAccessException(String.format("Warning: Multiple correlated IDs found for single domain/domain_id cobination. Domain: %s, Domain ID: %s.", pid.getDomain(), pid.getId()));
			}
			
			List<Long> correlatedIds = 
				jdbcTemplate.query("SELECT CORRELATED_ID FROM DOMAIN_ID WHERE DOMAIN=? and DOMAIN_ID LIKE ?", 
		    			           rowMapper,
		    			           new Object[] { pid.getDomain(), ICN[0].concat("V%")});
			
			if ( correlatedIds != null && correlatedIds.size() != 0 )
	    	{
	    		if ( correlatedIds.size() == 1)
	    		{
	    			retVal = correlatedIds.get(0);
	    		}
	    		else
	    		{	    			
	    			throw new DataAccessException(String.format("Warning: Multiple correlated IDs found for single domain/domain_id cobination. Domain: %s, Domain ID: %s.", pid.getDomain(), pid.getId()));
	    		}
	    	}
			
		}
		catch (DataAccessException dae)
		{
			throw dae;
		}
		catch (Exception e)
		{
			throw new DataAccessException("A problem was encountered while finding the correlated ID by patient Id.", e);
		}
		
		return retVal;
	}
	/**
	 * Find the national identifier (ICN) correlated with a patient identifier.
	 * 
	 * @param pid
	 *            the patient's identifier
	 * @param dataDomain
	 *            the data domain
	 * @return the national identifier, or null when the patient has none in the domain
	 */
	public PatientIdentifier findNationalIdByPatientId(PatientIdentifier pid, String dataDomain) throws DataAccessException
	{
	    try 
	    {
	    	SimpleJdbcTemplate jdbcTemplate =
	    		new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(dataDomain));

	    	List<PatientIdentifier> nids = jdbcTemplate.query(SQL_FINDNATIONALID, new ParameterizedRowMapper<PatientIdentifier>()
		    {
				public PatientIdentifier mapRow(ResultSet rs, int rowNum) throws SQLException 
				{
					return new PatientIdentifier(ICN_DATA_DOMAIN, rs.getString("DOMAIN_ID"));
				}
		    }, new Object[]{ICN_DATA_DOMAIN, pid.getDomain().toUpperCase(), pid.getId()});
		    return nids.isEmpty() ? null : nids.get(0);
		}
		catch (Exception e)
		{
			throw new DataAccessException("An error occurred while finding the patients national ID in the data store.", e);
		}
	}
	
	
	/**
	 * Get the possible correlated id based on the patient identifier.
	 * 
	 * @param pid The patients identifier to use when searching for the patients correlation id.
	 * @param dataDomain The data domain.
	 * @return The correlated ID.
	 * @throws DataAccessException If there is a problem performing this operations. 
	 */
	public PatientIdentifier getPossibleCorrelatedId(PatientIdentifier pid, String dataDomain) throws DataAccessException
	{
		PatientIdentifier correlatedId = null;
	    
	    try 
	    {
	    	SimpleJdbcTemplate jdbcTemplate =
	    		new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(dataDomain));
	    	
	    	ParameterizedRowMapper<PatientIdentifier> rowMapper = new ParameterizedRowMapper<PatientIdentifier>()
		    {
				public PatientIdentifier mapRow(ResultSet rs, int rowNum) throws SQLException 
				{
					return new PatientIdentifier(dataDomain, Integer.toString(rs.getInt("CORRELATED_ID")));
				}
		    };
		    
		    // Unlike getCorreledId, no match gives null here; only several matches raise an
		    // exception.
		    List<PatientIdentifier> cids = jdbcTemplate.query(SQL_GETCORELATEDID, rowMapper, new Object[]{pid.getDomain().toUpperCase(), pid.getId()});
		    
		    if (cids != null && cids.size() != 0)
		    {
		    	if ( cids.size() == 1 )
	    		{
	    			correlatedId = cids.get(0);
	    		}
	    		else
	    		{	    			
	    			throw new DataAccessException(String.format("Found multiple correlated IDs for patient where domain is %s and domainID is %s.", pid.getDomain(), pid.getId()));
	    		}
		    }
		    
		}
	    catch (DataAccessException dae)
		{
			throw dae;
		}
	    catch (Exception e)
	    {
		    throw new DataAccessException("An error occurred while getting the patients correlated ID from the data store.", e);
	    }
	    
	    return correlatedId;
	}
	
	/**
	 * Get all MPI info of the patient based on the correlated id.
	 * 
	 * @param correlatedId The correlated id of the patient, which is used to query the MPI database.
	 * @param dataDomain The data domain.
	 * @return The MPI info as array of PatientRecord objects.
	 * @throws DataAccessException If there is a problem performing this operations. 
	 */
	public PatientRecord[] getMPIInfo(String correlatedId, String dataDomain) throws DataAccessException
	{	    
	    try 
	    {
	    	SimpleJdbcTemplate jdbcTemplate =
	    		new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(dataDomain));
	    	
	    	ParameterizedRowMapper<PatientRecord> rowMapper = new ParameterizedRowMapper<PatientRecord>()
		    {
				public PatientRecord mapRow(ResultSet rs, int rowNum) throws SQLException 
				{
					// Positions follow SQL_GETMPIINFO: 4 is last_nm, 2 first_nm, 3 middle_nm, 5
					// suffix, 6 ssn and 7 dob. Reordering the selected columns changes what each
					// field receives.
					return new PatientRecord(0, null, null, rs.getString(4), rs.getString(2), rs.getString(3), rs.getString(5), rs.getString(6), rs.getString(7), null);
				}
		    };
		    
		    List<PatientRecord> pids = jdbcTemplate.query(SQL_GETMPIINFO, rowMapper, new Object[]{correlatedId.toUpperCase()});
		    return pids.toArray(new PatientRecord[pids.size()]);
		}
		catch (Exception e)
		{
			throw new DataAccessException("An error occurred while getting the patients local IDs from the data store.", e);
		}
	}
	
	/**
	 * Creates a new correlated ID from the data domain's sequence and inserts it into the MPI table.
	 * 
	 * @return The newly created correlated ID.
	 * @param dataDomain This is the data domain. It is required to determine what underlying database
	 * and sequence should be used to allocate a new correlation ID from.
	 * @throws DataAccessException Thrown if there is a problem updating the underlying database.
	 */
	public PatientIdentifier createCorrelatedId(String dataDomain) throws DataAccessException
	{
		long correlatedId = getNextCorrelatedId(dataDomain);

		try 
		{
	    	SimpleJdbcTemplate jdbcTemplate =
	    		new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(dataDomain));

			// The mpi row holds only the ID; none of the demographic columns are set.
			jdbcTemplate.update(SQL_INSERTCORRELATED, new Object[] { correlatedId });
	
		}
		catch (SQLException sqle)
		{
			throw new DataAccessException("An error occurred while creating a correlated ID for the patient.", sqle);
		}
		
		return new PatientIdentifier(dataDomain, Long.toString(correlatedId));
	}
	
	/**
	 * Store the demographic information for the specified patient within data domain's patient 
	 * demographic persistent store. If the patient has no existing correlation, it means the patient 
	 * has not been creted before, thereofre, the patient demographics must be inserted into the patient 
	 * demograhic store. If the patient has an existing correlation id, then 
	 * it means that the patients demographcis already exist in the database and the demographics
	 * should be updated. 
	 * 
	 * @param patient The patient whose demographics should be updated within the datastore.
	 * @param dataDomain The datadomain which determines which underlying patient correlation and 
	 * demographic persistent store to utilize when storing and retrieving the the patients
	 * demographic and correlation information.
	 * @throws DataAccessException This exception will be thrown if there is
	 * a problem updating the underlying datastore.
	 */
	public void storePatientDemographics(Patient patient, String dataDomain) throws DataAccessException
	{
        // Retrieve correlated identifier for patient for the given data domain.
		PatientIdentifier cid = patient.getCorrelatedIdForDomain(dataDomain);
		
		if (cid == null)
		{
	    	// When this lookup finds an ID it adds it to the patient. updatePatientDemographics
	    	// relies on that when it reads the correlated ID from the patient again.
	    	cid = this.findCorrelatedIdForPatient(patient, dataDomain);
		}
		
		if (cid == null)
		{
	    	// Writes only the mpi row; no domain_id rows are stored for the patient here.
	    	insertPatientDemographics(patient, dataDomain);
		}
		else
		{
	    	updatePatientDemographics(patient, dataDomain);
		}
	}

	// If the patient has not been created before, insert the demographic information 
	// into the MPI under a new correlated ID.
	private void insertPatientDemographics(Patient patient, String dataDomain) throws DataAccessException 
	{
		// The sequence value is taken before the insert. An Oracle sequence value is not given
		// back on failure, so a failed insert leaves a gap.
		long correlatedId = getNextCorrelatedId(dataDomain);
		
		try 
		{
			SimpleJdbcTemplate jdbcTemplate =
				new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(dataDomain));
			
			jdbcTemplate.update(SQL_INSERTMPI,
					               new Object[] { correlatedId,
                                                  patient.getFirstName(),
                                                  patient.getMiddleName(),
                                                  patient.getLastName(),
                                                  patient.getSuffix(),
                                                  patient.getSsn(),
                                                  patient.getDob() });
        }
        catch (Exception e)
        {
            throw new DataAccessException("An error was encountered while storing the new patient to the MPI." , e);
        }

		// Once the patients demographics have been successfully inserted into the MPI, a corresponding 
		// correlation should be added for the patient for this datadomain.
		PatientIdentifier corrId = new PatientIdentifier(dataDomain, Long.toString(correlatedId));
		// Only the in-memory patient receives the new ID here.
		patient.addIdentifier(corrId, Patient.TYPEID_CORRELATED);
	}

	// If patient exists, update demographics in the MPI
	private void updatePatientDemographics(Patient patient, String dataDomain) throws DataAccessException 
	{
        try
        {
            PatientIdentifier cid = patient.getCorrelatedIdForDomain(dataDomain);
            
            if (cid == null)
            {
                throw new Exception ("Patient must have a correlated ID to be updateable.");
            }
            
			SimpleJdbcTemplate jdbcTemplate =
				new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(dataDomain));
            
            jdbcTemplate.update(SQL_UPDATEPATIENTDEMOGRAPH,
			                       new Object[] { patient.getFirstName(),
			    	                              patient.getMiddleName(),
			    	                              patient.getLastName(),
			    	                              patient.getSuffix(),
			    	                              patient.getSsn(),
			    	                              patient.getDob(),
			    	                              Long.parseLong(cid.getId())});
        }
        catch (Exception e)
        {
            throw new DataAccessException("An error was encountered while updating the existing patient to the MPI." , e);
        }
	}
	
	/**
	 * Get the next available correlated ID
	 * 
	 * @return The newly created correlated ID.
	 * @param dataDomain This is the data domain. It is required to determine what underlying database to access.
	 * @throws DataAccessException Thrown if there is a problem updating the underlying database.
	 */
	public long getNextCorrelatedId(String dataDomain) throws DataAccessException
	{
		long retVal = -1;
		
		try
		{
			SimpleJdbcTemplate jdbcTemplate =
				new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(dataDomain));

			String sql = "SELECT CORRELATED_ID_SEQ.NEXTVAL FROM DUAL";
			// The sequence value is read as an int and then widened to long.
			retVal = jdbcTemplate.queryForInt(sql,	new Object[] { });
		}
		catch (Exception e)
		{
			throw new DataAccessException("An error was encountered while getting the next value from the correlated ID sequence." , e);
		}
	
		return retVal;
	}
	
	/**
	 * Store the patient identifier under the given correlated id within the data domain's patient 
	 * correlation persistent store.
	 *   
	 * @param correlatedId The correlated id within which to store the patient identifier.
	 * @param pid The patient identifier to store. The patient identifier need not contain the correlated id.
	 * @param dataDomain The data domain which determines which underlying patient correlation persistent store to utilize.
	 * @throws DataAccessException This exception will be thrown if there is a problem updating the underlying datastore.
	 */
	public void storeDomainIdentifier(PatientIdentifier correlatedId, PatientIdentifier pid, String dataDomain) throws DataAccessException 
	{
		// An identifier is skipped silently, with no exception, only when its checksum fails and
		// its domain also differs from the data domain. Identifiers without a 'V', and identifiers
		// of the data domain itself, are always stored.
		if (!hasValidIcnChecksum(pid.getId()) && !pid.getDomain().equals(dataDomain)) return; // skip identifiers from other domains with an invalid ICN checksum
		try 
		{
			SimpleJdbcTemplate jdbcTemplate =
				new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(dataDomain));
            
            jdbcTemplate.update(SQL_INSERTDOMAINID,
			                       new Object[] { Integer.parseInt(correlatedId.getId()),
			    	                              pid.getDomain(),
			    	                              pid.getId()});
		}
		catch (Exception e)
		{
            throw new DataAccessException("A problem was encountered while storing the identifier for the patient." , e);
		}
	}
	
	/**
	 * Returns true when the identifier has no 'V' or when its checksum matches.
	 */
	private boolean hasValidIcnChecksum(String ICNwChecksum)
	{
		String[] ICN = new String[2];
		ICN[0] = new String();
	
		// Identifiers without a 'V' count as valid, so plain local identifiers pass.
		if (ICNwChecksum.indexOf('V') == -1)
			return true;
		ICN = ICNwChecksum.split("V");
		// The checksum is rebuilt from the part before the first 'V' and compared with the whole
		// string. So "1234V5" is valid only if addChecksumToIcn("1234") returns exactly "1234V5".
		String goodICN = Checksum.addChecksumToIcn(ICN[0]);
		if (goodICN.equals(ICNwChecksum))
			return true;
		else
			return false;
	}
	
/**
 * Matches on all three keys, so nothing changes when the identifier is not stored under that
 * correlated ID.
 */
public void updateIdentifierStatus(long correlatedId, PatientIdentifier patientId, String dataDomain) throws DataAccessException 
{
	try 
	{
		SimpleJdbcTemplate jdbcTemplate =
				new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(dataDomain));
        
        jdbcTemplate.update(SQL_UPDATEIDENTIFIERSTATUS,
		                       new Object[] { patientId.getStatus(),
		    	                              correlatedId,
		    	                              patientId.getDomain(),
		    	                              patientId.getId()});
	}
	catch (Exception e)
	{
        throw new DataAccessException("A problem was encountered while updating the patient identifier." , e);
	}
}

	/**
	 * Store the patient identifier for the specified patient within the given data domain's patient's 
	 * correlation persistent store. If no correlated identifier is found within the patient, then throw
	 * an exception. Otherwise, associate the patient identifier with the patient's correlated identifier.
	 *   
	 * @param patient The patient within which to lookup a correlated identifier and then associate the new
	 * patient identifier. The patient should contain a correlated identifier for the given data domain.
	 * @param pid The patient identifier to store.
	 * @param dataDomain The data domain which determines which underlying patient correlation persistent store
	 * to utilize.
	 * @throws DataAccessException This exception will be thrown if there is a problem updating the underlying
	 * datastore or the patient does not have a correlated identifier for the datadomain.
	 */
	public void storeDomainIdentifier(Patient patient, PatientIdentifier pid, String dataDomain) throws DataAccessException
	{
		// Get the correlated id for the data domain.
		PatientIdentifier cid = patient.getCorrelatedIdForDomain(dataDomain);

		if(cid == null)
		{
			throw new DataAccessException("Patient must have a correlated identifier prior to storing a" +
					                         " local identifier for them.");
		}
		else
		{
			storeDomainIdentifier(cid, pid, dataDomain);
		}
	}
	
	/**
	 * Add a local patient ID to the "domain_id" table, prefixing the station with the naming entity prefix.
	 * A duplicate entry (ORA-00001) is ignored.
	 * @param patientInfo
	 * @param dataDomain
	 * @throws DataAccessException
	 */
	public void addLocalPatID(PatientRecord patientInfo, String dataDomain)
	throws DataAccessException
	{
		//get the naming entity prefix so we can add it if necessary
	    PropertyMgr pmgr = PropertyMgr.getInstance(dataDomain);
	    String namingEntityPrefix = pmgr.getProperty("naming_entity_prefix").getValue();

		try
		{
			SimpleJdbcTemplate jdbcTemplate =
				new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(dataDomain));

			// use retrieved id or create new id from corr id sequence
			// if the naming entity prefix is not in use, do not append
			jdbcTemplate.update(SQL_NEWCORRELATION, new Object [] { (patientInfo.getCorrId() != null ? Integer.parseInt(patientInfo.getCorrId().toUpperCase()) : getNextCorrelatedId(dataDomain)),
						(namingEntityPrefix == null ? patientInfo.getStationId().toUpperCase() : namingEntityPrefix + patientInfo.getStationId().toUpperCase()), 
						patientInfo.getDomain().toUpperCase()});
		}
		catch (org.springframework.dao.DataAccessException sdae)
		{
			Throwable cause = sdae.getCause();
			if (!(cause instanceof SQLException) || cause.getMessage() == null
					|| !cause.getMessage().toUpperCase().startsWith("ORA-00001")) {
			    throw new DataAccessException("An error occurred while getting the patients correlated ID from the data store.", sdae);
			}
		}
		catch (SQLException sqle)
		{
			// ORA-00001 is Oracle's unique-constraint violation. Only that error is swallowed, so
			// a repeated add is a no-op; everything else is rethrown.
			if (!sqle.getMessage().toUpperCase().startsWith("ORA-00001")) {
			    throw new DataAccessException("An error occurred while getting the patients correlated ID from the data store.", sqle);
			}
		}
	    catch (Exception e)
	    {
		    throw new DataAccessException("An error occurred while getting the patients correlated ID from the data store.", e);
	    }
	}
	
	/**
	 * Add a child patient ID to the "domain_id" table
	 * @param patientInfo 
	 * @param dataDomain 
	 * @throws DataAccessException 
	 */
	public String addChildPatID(PatientRecord patientInfo, String dataDomain)
	throws DataAccessException
	{
		String corrId = null;
	    try
	    {
	    	// Without a correlated ID, a new mpi row is created first and its ID is reused for the
	    	// domain_id row. Unlike addLocalPatID, no naming entity prefix is added to the
	    	// station.
	    	if (patientInfo.getCorrId() == null)
	    		corrId = addToMPI(patientInfo, dataDomain);
	    	else
	    		corrId = patientInfo.getCorrId().toUpperCase();

	    	SimpleJdbcTemplate jdbcTemplate =
				new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(dataDomain));

	    	// use retrieved id or create new id from corr id sequence
	    	jdbcTemplate.update(SQL_NEWCORRELATION, new Object[] { Integer.parseInt(corrId), 
						patientInfo.getStationId().toUpperCase(),
						patientInfo.getDomain().toUpperCase()});

		    return corrId;
	    }
	    catch (Exception e)
	    {
	        throw new DataAccessException("An error occurred while getting the patients correlated ID from the data store.", e);
	    }
	}
	
	/**
	 * Add an ICN to the "domain_id" table with--we assume--the appropriate
	 * correlation id
	 * @param patientInfo 
	 * @param dataDomain 
	 * @throws DataAccessException 
	 */
	public String addICNPatID(PatientRecord patientInfo, String dataDomain)
	throws DataAccessException
	{
		String correlatedId = null;
	    try
	    {
	    	// Without a correlated ID, a fresh sequence value is used and no mpi row is created
	    	// for it.
	    	if (patientInfo.getCorrId() != null)
	    		correlatedId = patientInfo.getCorrId().toUpperCase();
	    	else
	    		correlatedId = Long.toString(getNextCorrelatedId(dataDomain));
	    		
	    	SimpleJdbcTemplate jdbcTemplate =
				new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(dataDomain));
			
	    	jdbcTemplate.update(SQL_NEWCORRELATION, new Object[] { Integer.parseInt(correlatedId), 
								ICN_DATA_DOMAIN, 
	    			patientInfo.getICN().toUpperCase()});
	    }
	    catch (Exception e)
	    {
	        throw new DataAccessException("An error occurred while getting the patients correlated ID from the data store.", e);
	    }
	    return correlatedId;
	}
	
	/**
	 * Add a patient to the MPI table under a new correlated id
	 * @param patientInfo 
	 * @param originatingDomain 
	 * @return The new correlated id.
	 * @throws DataAccessException 
	 */
	public String addToMPI(PatientRecord patientInfo, String originatingDomain)
	throws DataAccessException
	{
		long newCorrelatedId = -1;
		try
		{
			newCorrelatedId = getNextCorrelatedId(originatingDomain);
			SimpleJdbcTemplate jdbcTemplate =
				new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(originatingDomain));

			jdbcTemplate.update(SQL_NEWMPI, new Object [] { newCorrelatedId,
						patientInfo.getFirstNameU(),
						patientInfo.getMiddleNameU(),
						patientInfo.getLastNameU(),
						patientInfo.getSuffixNameU(),
						patientInfo.getSsn(),
						patientInfo.getDob()});
		}
		catch(Exception ex)
		{
			throw new DataAccessException("An error occurred trying to update the MPI table.", ex);
		}
		return new Long(newCorrelatedId).toString();
	}
	
	/**
	 * add the ADT update audit
	 * @param patientInfo 
	 * @param destinationCorrId 
	 * @param originatingDomain 
	 * @param patientOperation 
	 * @throws DataAccessException 
	 */
	public boolean addToIdModification(PatientRecord patientInfo, 
	                                   String destinationCorrId, 
			                           String originatingDomain,
			                           String patientOperation)
	throws DataAccessException
	{
		try
		{
			// A missing correlated ID is stored as 0 rather than null.
			int corrId = (patientInfo.getCorrId() == null ? 0 : Integer.parseInt(patientInfo.getCorrId()));
			int destCorrId = (destinationCorrId == null ? 0 : Integer.parseInt(destinationCorrId));

			// Timestamp in ISO format for the audit row.
			String isoTime = DateTimeUtility.getCurrentTime();
			
			SimpleJdbcTemplate jdbcTemplate =
				new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(originatingDomain));

			// As in the other ID_MODIFICATION inserts, the record's domain goes into domain_id and
			// the station into domain.
			jdbcTemplate.update(SQL_NEWIDMOD, new Object [] { isoTime,
									corrId,
									destCorrId,
									patientInfo.getFirstNameU(),
									patientInfo.getLastNameU(),
									patientInfo.getSsn(),
									patientInfo.getDob(),
									patientInfo.getDomain(),
									patientInfo.getStationId(),
									patientOperation});
				return true;
		}
		catch(Exception ex)
		{
			throw new DataAccessException("An error occurred trying to update the MPI table.", ex);
		}
	}
	
	/**
	 * add the ADT update audit 
	 * @param patientFromInfo the linking from side 
	 * @param patientToInfo the linking to side
	 * @param originatingDomain 
	 * @param patientOperation 
	 * @throws DataAccessException 
	 */
	public boolean addToIdModification(PatientRecord patientFromInfo, 
            PatientRecord patientToInfo, 
            String originatingDomain,
            String patientOperation)
        throws DataAccessException
	{
		try
		{
			//check if audit entry alreay existed for this operation
			if (getExistingAuditEntry(patientFromInfo, patientToInfo, originatingDomain, patientOperation))
				return true;
			
			String isoTime = DateTimeUtility.getCurrentTime();
			
			int fromCorrId = (patientFromInfo.getCorrId() == null ? 0 : Integer.parseInt(patientFromInfo.getCorrId()));
			int toCorrId = (patientToInfo.getCorrId() == null ? 0 : Integer.parseInt(patientToInfo.getCorrId()));

			SimpleJdbcTemplate jdbcTemplate =
				new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(originatingDomain));
			
			// Demographics come from the to side only; the from side contributes its ICN, domain
			// and station.
			jdbcTemplate.update(SQL_AUDITADT, new Object [] { isoTime,
									 fromCorrId,
									 toCorrId,
									 patientToInfo.getFirstNameU(),
									 patientToInfo.getLastNameU(),
									 patientToInfo.getSsn(),
									 patientToInfo.getDob(),
									 patientToInfo.getDomain(),
									 patientToInfo.getStationId(),
									 patientOperation,
									 patientToInfo.getICN(),
									 patientFromInfo.getICN(),
									 patientFromInfo.getDomain(),
									 patientFromInfo.getStationId()});
			return true;
		}
		catch(Exception ex)
		{
			throw new DataAccessException("An error occurred trying to update the MPI table.", ex);
		}
	}	
	
	/**
	 * check whether the ADT update audit already exists 
	 * @param patientFromInfo the linking from side 
	 * @param patientToInfo the linking to side
	 * @param originatingDomain 
	 * @param patientOperation 
	 * @return true if a matching audit entry exists
	 * @throws DataAccessException 
	 */
	public boolean getExistingAuditEntry (PatientRecord patientFromInfo, 
            						      PatientRecord patientToInfo, 
						                  String originatingDomain,
						                  String patientOperation)
                                          throws DataAccessException
	{
		boolean status = false;
		try
		{
			SimpleJdbcTemplate jdbcTemplate =
				new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(originatingDomain));

			ParameterizedRowMapper<String> rowMapper = new ParameterizedRowMapper<String>()
		    {
				public String mapRow(ResultSet rs, int rowNum) throws SQLException 
				{
					return rs.getString("date_time");
				}
		    };
		    
		    List<String> stamps = jdbcTemplate.query(SQL_FINDTHISAUDIT, rowMapper, new Object [] { 
												patientToInfo.getDomain(),
												patientToInfo.getStationId(),
												patientToInfo.getICN(),
												patientOperation,
												patientFromInfo.getICN(),
												patientFromInfo.getDomain(),
												patientFromInfo.getStationId()});
		    // In SQL a null never equals anything. If any bound field is null, no row matches and
		    // the caller writes a new entry.
		    status = ((stamps != null) & (stamps.size() > 0));
			return status;
		}
		catch(Exception ex)
		{
			throw new DataAccessException("An error occurred trying to update the MPI table.", ex);
		}
	}	
	
	public void moveLocalIdentifier(PatientIdentifier patientIdentifier, long toCorrId, String originatingDomain) throws DataAccessException
	{
		try
		{
			SimpleJdbcTemplate jdbcTemplate =
				new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(originatingDomain));
			
			// Moves one identifier without a state filter or an audit row.
			jdbcTemplate.update(SQL_UPDATECORRELATEDID, new Object[] { toCorrId, patientIdentifier.getDomain(), patientIdentifier.getId() });
		}
	    catch (Exception ex)
	    {
		    throw new DataAccessException("An error occurred while trying to move the local identifier to a different correlated ID.", ex);
	    }
	}
	
	/**
	 * 
	 * @param patientInfo
	 * @param originatingDomain
	 * @return true
	 * @throws DataAccessException
	 */
	public boolean mvLocalPatID(PatientRecord patientInfo, String originatingDomain)
	throws DataAccessException
	{
	    PropertyMgr pmgr = PropertyMgr.getInstance(originatingDomain);
	    String namingEntityPrefix = pmgr.getProperty("naming_entity_prefix").getValue();

		try
		{
			// MessageFormat treats single quotes as escapes, so these SQL fragments must stay free
			// of quotes. The result is "update domain_id set  correlated_id=? where  domain_id=?
			// and  domain=?". The doubled spaces come from the leading spaces in the fragments.
			String updateLocalPatId = MessageFormat.format("{0} correlated_id=? where {1} and {2}",
															SQL_UPDATECORRELATION, 
															SQL_WHEREDOMAINID,
															SQL_WHERESTATIONID);
		
			String domain = null;
			// The prefix is added only once: a station that already starts with it is used
			// unchanged. Only the prefixed branch uppercases the station.
			if (namingEntityPrefix == null)
				domain = patientInfo.getStationId();
			else if (patientInfo.getStationId().startsWith(namingEntityPrefix))
				domain = patientInfo.getStationId();
			else
				domain = namingEntityPrefix + patientInfo.getStationId().toUpperCase();

			SimpleJdbcTemplate jdbcTemplate =
				new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(originatingDomain));

			// The record's domain is bound to the domain_id column and the station to the domain
			// column, the same mapping addLocalPatID uses for its insert. The correlated ID is
			// bound as a string, unparsed.
			jdbcTemplate.update(updateLocalPatId, new Object[] {patientInfo.getCorrId(), patientInfo.getDomain(), domain});
			return true;
		}
		catch(Exception ex)
		{
			throw new DataAccessException("An error occurred trying to update the MPI table.", ex);
		}
	}

	/**
	 * 
	 * @param fromPatientInfo
	 * @param toPatientInfo
	 * @param currDomain
	 * @throws DataAccessException
	 */
	public void linkFromTo(String fromPatientInfo, String toPatientInfo, String currDomain)
	throws DataAccessException
	{
		try
		{
			// Builds "update domain_id set  correlated_id=? where correlated_id=?". Every row
			// under the old ID moves whatever its state, and no audit row is written.
			String linkFromTo = MessageFormat.format("{0} correlated_id=? {1}",
					SQL_UPDATECORRELATION,
					SQL_WHERECORRELATED);
			SimpleJdbcTemplate jdbcTemplate =
				new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(currDomain));
			// The target ID is bound as given while the source is parsed, so a non-numeric source
			// fails here before any update.
			jdbcTemplate.update(linkFromTo, new Object[] {toPatientInfo, Integer.parseInt(fromPatientInfo.toUpperCase())});
		}
		catch(Exception ex)
		{
			throw new DataAccessException("An error occurred trying to update the MPI Domain table.", ex);
		}
	}
	
	/**
	 * 
	 * @param fromPatientInfo
	 * @param currDomain
	 * @throws DataAccessException
	 */
	public void removeFromMPI(String fromPatientInfo, String currDomain)
	throws DataAccessException
	{
		try
		{
			SimpleJdbcTemplate jdbcTemplate =
				new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(currDomain));
			// Removes only the mpi row; the domain_id rows under the same ID are left.
			jdbcTemplate.update(SQL_MPIREMOVE, new Object[] {Integer.parseInt(fromPatientInfo.toUpperCase())});
		}
		catch(Exception ex)
		{
			throw new DataAccessException("An error occurred trying to update the MPI table.", ex);
		}
	}
	
	/**
	 * 
	 * @param fromPatientInfo
	 * @param currDomain
	 * @throws DataAccessException
	 */
	public void removeFromCorr(String fromPatientInfo, String currDomain)
	throws DataAccessException
	{
		try
		{
			SimpleJdbcTemplate jdbcTemplate =
				new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(currDomain));
			// Same statement as deleteIdentifiers: it removes every domain_id row of that ID
			// whatever its state.
			jdbcTemplate.update(SQL_DMNREMOVE, new Object[] {Integer.parseInt(fromPatientInfo.toUpperCase())});
		}
		catch(Exception ex)
		{
			throw new DataAccessException("An error occurred trying to update the MPI table.", ex);
		}
	}
	
	/**
	 * 
	 * @param corrId
	 * @param stationId
	 * @param currDomain
	 * @throws DataAccessException
	 */
	public void removeFromCorrelate(String corrId, String stationId, String currDomain)
	throws DataAccessException
	{
		try
		{
			SimpleJdbcTemplate jdbcTemplate =
				new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(currDomain));
			// The station is bound as given, with no prefix or uppercasing, so it must match the
			// stored domain exactly.
			jdbcTemplate.update(SQL_CORRREMOVE, new Object[] {Integer.parseInt(corrId.toUpperCase()), stationId});
		}
		catch(Exception ex)
		{
			throw new DataAccessException("An error occurred trying to update the MPI table.", ex);
		}
	}
}
