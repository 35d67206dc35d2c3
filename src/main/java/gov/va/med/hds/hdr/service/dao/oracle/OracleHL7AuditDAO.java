/*
 * Reads and writes HL7 message audit rows in Oracle tables. Each call picks its data source by
 * domain through DataSourceManager and wraps it in a new SimpleJdbcTemplate. Incoming messages go
 * into ims_hl7_message_log, keyed by message control id with a row id drawn from a sequence, and
 * an ims_hl7_message_status row tracks their processing. Reads return the earliest logged row for
 * a control id. Every failure, SQL errors included, is rethrown wrapped in DataAccessException.
 */
package gov.va.med.hds.hdr.service.dao.oracle;

import gov.va.med.hds.hdr.common.datasource.DataSourceManager;
import gov.va.med.hds.hdr.common.util.HL7MessageMetaData;
import gov.va.med.hds.hdr.service.dao.DataAccessException;
import gov.va.med.hds.hdr.service.dao.HL7AuditDAO;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class OracleHL7AuditDAO implements HL7AuditDAO {
		
	/**
	 * Ordering by the sequence-generated log id makes the first row the earliest one logged when a
	 * control id was logged more than once.
	 */
	private static final String queryOriginalMessage = "select message from ims_hl7_message_log where message_control_id = ? order by ims_hl7_message_log_id asc";
	/**
	 * The five placeholders are, in order: control id, full message text, additional data, message
	 * type and message date-time; the row id comes from the sequence.
	 */
	private static final String insertHL7MessageLog = "insert into ims_hl7_message_log (ims_hl7_message_log_id, message_control_id, message, additional_info, message_ty, message_date_time) values (IMS_HL7_MESSAGE_LOG_SEQ.NEXTVAL, ?, ?, ?, ?, ?)";
	
	private static final String queryAdditionalInfo = "select additional_info from ims_hl7_message_log where message_control_id=? order by ims_hl7_message_log_id asc";
	
	/**
	 * New status rows take their key from a sequence; storeMessage always writes INITIAL here.
	 */
	private static final String insertStatus = "insert into ims_hl7_message_status (ims_hl7_message_status_id, message_control_id, status) values (IMS_HL7_MESSAGE_STATUS_SEQ.NEXTVAL,?,?)";
	private static final String updateStatus = "Update ims_hl7_message_status set status=? where message_control_id=?";
	private static final String queryStatus = "select status from ims_hl7_message_status where message_control_id=?";
	private static final String deleteStatus = "delete from ims_hl7_message_status where message_control_id=?";
	private static final String deleteAuditMessage = "delete from ims_hl7_audit where message_control_id=?";
	private static final String deleteMessageLog = "delete from ims_hl7_message_log where message_control_id=?";

	
	@Override
	public  String getOriginalMessageData(String domain, String messageControlId) throws DataAccessException  {
		String data = null;
		try {
			SimpleJdbcTemplate template = new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(domain));
			ParameterizedRowMapper<String> rowMapper = new ParameterizedRowMapper<String>() {
				public String mapRow(ResultSet rs, int rownum) throws SQLException {
					return rs.getString("ADDITIONAL_INFO");
				}
			};
			// The mapper reads the additional_info column, which holds the data passed to
			// storeMessage or addMessage; with no matching row the method returns null.
			List<String> results = template.query(queryAdditionalInfo, rowMapper, messageControlId);
			if(results != null && results.size() > 0) {
				data = results.get(0);
			}
			
		} catch (Exception e) {
			throw new DataAccessException("Error while getting original message data.", e);
		}
		return data;
	}

	@Override
	public  String getOriginalMessage(String domain, String messageControlId) throws DataAccessException {
		String message = null;
		try {
			SimpleJdbcTemplate template = new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(domain));
			ParameterizedRowMapper<String> rowMapper = new ParameterizedRowMapper<String>() {
				public String mapRow(ResultSet rs, int rownum) throws SQLException {
					return rs.getString("MESSAGE");
				}
			};
			// Returns the message text of the earliest row for the control id, or null when there
			// is none.
			List<String> results = template.query(queryOriginalMessage, rowMapper, messageControlId);
			if(results != null && results.size() > 0) {
				message = results.get(0);
			}
			
		} catch (Exception e) {
			throw new DataAccessException("Error while getting original message.", e);
		}
		return message;
	}


	public  void storeMessage(String domain, String message) throws DataAccessException {
		// Stores a message with no additional data.
		storeMessage(domain, message, null);
	}
	
		
	public  void storeMessage(String domain, String message, String data) throws DataAccessException {
		// The control id, type and date-time stored with the message are parsed out of the message
		// text itself, not passed in by the caller.
		MessageMetaData metadata = new HL7MessageMetaData(message, "");

		try {
			
			// Writes the log row first and then an INITIAL status row under the same parsed
			// control id, so that later setStatus and getStatus calls find a row.
			SimpleJdbcTemplate template = new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(domain));
			
			//Insert HL7 stuff
		    template.update(insertHL7MessageLog, 
				new Object[] { 
					metadata.getMessageControlId(), 
					message,
					data,
					metadata.getMessageType(), 
					metadata.getMessageDateTime()
				}
		    );

			//insert message status      
			template.update(insertStatus,
				new Object[]{
					metadata.getMessageControlId(),
					"INITIAL"
				}
			);
			
		} catch (Exception e) {
			throw new DataAccessException("Error storing message. Rolling back trasaction.", e);
		}
	}


	public  void setStatus(String domain, String messageControlId, String newStatus) throws DataAccessException{
		try {
			SimpleJdbcTemplate template = new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(domain));
			// The count of rows changed is not checked, so if no status row exists for the id, the
			// update affects nothing and no error is raised.
			template.update(updateStatus,
				new Object[] { 
					newStatus,
					messageControlId 
				}
			);

		} catch (Exception e) {
			throw new DataAccessException( String.format("Error udating status for message control id '%s'.", messageControlId) , e);
		}		
	}
	
	public  String getStatus(String domain, String messageControlId) throws DataAccessException {
		String status = null;
		try {
			SimpleJdbcTemplate template = new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(domain));
			// Spring's queryForObject throws when there is no row, or more than one row, for the
			// id, and that surfaces here as a DataAccessException.
			status = template.queryForObject(queryStatus, String.class, new Object[] { messageControlId } );

		} catch (Exception e) {
			throw new DataAccessException( String.format("Error getting status for message control id '%s'.", messageControlId), e);
		}	
		return status;
	}	

	
	/**
	 * Deletes the status rows first, then the rows in ims_hl7_message_log and ims_hl7_audit for the control id.
	 */
	public  void removeMessages(String domain, String messageControlId) throws DataAccessException {
		
		try {
			SimpleJdbcTemplate template = new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(domain));
			template.update(deleteStatus, new Object[]{ messageControlId } );
			template.update(deleteMessageLog, new Object[]{ messageControlId } );
			template.update(deleteAuditMessage, new Object[]{ messageControlId } );
		} catch (Exception e) {
			throw new DataAccessException( String.format("Error deleting messages from HL7 audit table  message control id '%s'.", messageControlId), e);
		}
		
	}
	
	public  void addMessage(String domain, String messageControlId, String message)
			throws DataAccessException {
		addMessage(domain, messageControlId, message, null);
	}
	
	public  void addMessage(String domain, String messageControlId, String message, String data)
			throws DataAccessException {
		// Unlike storeMessage, the control id comes from the caller, only the type and date-time
		// are parsed from the message, and no status row is written.
		MessageMetaData metadata = new HL7MessageMetaData(message, "");
		try {
			
			SimpleJdbcTemplate template = new SimpleJdbcTemplate(DataSourceManager.getInstance().getDataSource(domain));
			template.update(insertHL7MessageLog, 
					new Object[] { 
						messageControlId,
						message,
						data,
						metadata.getMessageType(), 
						metadata.getMessageDateTime(),
					}
			    );

		} catch (Exception e) {
			// The message and data texts are embedded in the exception text, so they appear
			// wherever this exception is logged.
			throw new DataAccessException( 
					String.format(
					"Error adding message for message control ID '%s'. \n\n\tMessage:\n\n %s \n\n\tData:\n\n %s", 
					messageControlId, message, data
					), 
				e);
		}

	}


}
