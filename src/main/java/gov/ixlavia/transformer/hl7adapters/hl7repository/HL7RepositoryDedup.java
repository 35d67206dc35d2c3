package gov.ixlavia.transformer.hl7adapters.hl7repository;

import gov.ixlavia.common.logger.ErrorCode;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.common.datasource.DataSourceManager;
import gov.va.med.hds.hdr.common.util.HL7Checksum;
import gov.va.med.hds.hdr.common.util.SqlUtil;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData;

import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;

/**
 * Compares a message's checksum with the active hl7_repository row that has the same clinical id
 * and facility id.
 */
public class HL7RepositoryDedup {
	/**
	 * In MessageFormat two single quotes yield one, so the SQL reads active='Y'. Single quotes
	 * would be taken as quoting and dropped. {0} becomes the schema prefix.
	 */
	private static final String queryByCheckSumTemplate = 
		"select message_control_id,message_date_time,checksum " +
		"from {0}hl7_repository where clinical_id=? and facility_id=? and active=''Y''";

	// used to query for active messages by clinical id and facility id
	private final String queryByCheckSum;
	
	/**
	 * This is the domain of the database connection string to perform 
	 * this deduping process on.  It names the data source looked up
	 * in DataSourceManager.
	 */ 
	protected String dbConnStr;

	/**
	 * Constructor
	 */
	public HL7RepositoryDedup(String domain ) {
		dbConnStr = domain;
		queryByCheckSum = MessageFormat.format( queryByCheckSumTemplate, new Object[]{SqlUtil.getSchemaFor("hl7_plus", ".")} );;		
	}

	/**
	 * Returns an DedupResult instance after performing de-dup
	 * 
	 * @param msg			message to compare for duplication
	 * @param dbdata	meta data (retrieved from the original msg) used to query the database
	 * @param fileName	file name containing message
	 *
	 * @return DedupResult		result of the check, or null if the clinical id is null.
	 */	 
	public DedupResult dedup( String msg, MessageMetaData dbdata, String fileName ) throws HL7RepositoryException {
		// check the clinical id
		String clinicalId = dbdata.getClinicalId();
		// With no clinical id the error is logged and null is returned without touching the
		// database. Callers must handle null apart from a DedupResult.
		if(clinicalId == null ) {			
			IMSException.getIMSException(
				"clinical Id is null.",
				null,
				ErrorCode.CLIN_011,
				  new String[]{msg});
			
			return null;
		}
		
		// perform the de-dup
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String checkSum = HL7Checksum.toString(HL7Checksum.checkSumHL7(msg,dbdata));
			conn = DataSourceManager.getInstance().getDataSource(dbConnStr).getConnection();
			pstmt = conn.prepareStatement( queryByCheckSum );
			pstmt.setString(1,dbdata.getClinicalId());
			pstmt.setString(2,dbdata.getFacilityId());
			rs = pstmt.executeQuery();
			// Only the first active row is examined, and the query sets no order.
			if ( rs.next() ) {
				String curCksum = rs.getString("checksum");
				// Equal checksums mean a duplicate. A null stored checksum throws here and is
				// reported as a database error.
				if ( curCksum.equals(checkSum) ) {
					return new DedupResult(null,null,checkSum);
				} else {
					String msgDateTime = rs.getString("message_date_time");
					// This is a string comparison, so it orders times only when both share one
					// format and length, e.g. "20040102" < "20040103". An older message is stored
					// inactive.
					if ( dbdata.getMessageDateTime().compareTo(msgDateTime) < 0 ) {
						return new DedupResult(clinicalId,"N",checkSum);
					} else {
						// A newer or equal time makes the new message active. The stored row's
						// control id is returned with old flag "N".
						return new DedupResult(clinicalId,"Y",rs.getString("message_control_id"),dbdata.getFacilityId(),"N",checkSum); 
					}
				}
			} else {
				// With no active row, the new message becomes active.
				return new DedupResult(dbdata.getClinicalId(),"Y",checkSum); 
			}			
		} catch (NoSuchAlgorithmException nsae) {
			String errorMessage = "An error occured while calculating checksum for message.";
	  	IMSException.getIMSException(
				nsae,
	  		errorMessage,
				null,
				ErrorCode.UNCL_015,
	  		  new String[]{nsae.getMessage()});
	  	
			throw new HL7RepositoryException(errorMessage,nsae);
		} catch (Exception e) {
			String errorMessage = "An error occurred while querying database.";
	  	IMSException.getIMSException(
				e,
	  		errorMessage,
				null,
				ErrorCode.JDBC_000,
	  		  new String[]{e.getMessage()});

			throw new HL7RepositoryException(errorMessage,e);
		} finally {
			// Resources close in reverse order of opening. Close failures are ignored so they
			// cannot replace the return value or the thrown exception.
			if (rs!=null) { try{ rs.close();}catch(SQLException sqle){} }
			if ( pstmt != null ) { try{ pstmt.close();}catch(SQLException sqle){} }
			if ( conn != null ) { try{ conn.close();}catch(SQLException sqle){} }
		} 	
	}
	
	
}
