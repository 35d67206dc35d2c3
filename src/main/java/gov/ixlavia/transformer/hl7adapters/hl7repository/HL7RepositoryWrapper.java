/*
 * Persists raw HL7 messages and their metadata in the hl7_repository table and reads them back for
 * one configured domain. On save, a message is split into its MSH and PID segments, its clinically
 * relevant date is derived through a result adapter, and the metadata row plus the CLOB body are
 * written in a single transaction. A clinical id that already exists makes the new row
 * non-original and decides which copy stays active. The query methods share the conn, prepStmt and
 * theResultSet fields, reuse an open connection when one exists, and rely on done() to release
 * them.
 */
package gov.ixlavia.transformer.hl7adapters.hl7repository;

import gov.ixlavia.common.logger.ErrorCode;
import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.common.util.DateTimeUtility;
import gov.ixlavia.transformer.hl7adapters.hl7messagebuilder.HL7SegmentParser;
import gov.ixlavia.transformer.rimlibrary.QualifiedPersonID;
import gov.ixlavia.transformer.rimlibrary.TimeSpan;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.common.datasource.DataSourceManager;
import gov.va.med.hds.hdr.common.util.SqlUtil;
import gov.va.med.hds.hdr.hl7.HL7MessageInfoImpl;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapter;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapterException;
import gov.va.med.hds.hdr.transformer.adapter.ResultAdapterFactory;
import gov.va.med.hds.hdr.transformer.hl7.model.MshSegment;
import gov.va.med.hds.hdr.transformer.hl7.model.MshSegmentFactory;
import gov.va.med.hds.hdr.transformer.hl7.model.PidSegment;
import gov.va.med.hds.hdr.transformer.hl7.model.PidSegmentFactory;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7MessageImpl;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.StringArrayMessageMetaData;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.XMLDocumentMessageMetaData;

import java.io.IOException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;


import org.dom4j.Document;

public class HL7RepositoryWrapper {
  /**
   * Schema prefix placed at each {0} below; instance fields initialise in textual order, so this
   * must stay above every field that formats with it.
   */
  private final String schemaHL7_PLUS = SqlUtil.getSchemaFor("hl7_plus", ".");
  
  // Oracle Hint used to force query to use the proper index
  private final static String indexHintTemplate = "/*+index({0}hl7_repository.ind_local_pid)*/";
  /**
   * Resolved Oracle hint, injected as {1} into the sending-app and encounter queries right after
   * "select"; it needs schemaHL7_PLUS already set, so it must stay below it.
   */
  private final String indexHint = MessageFormat.format(indexHintTemplate, new Object[] {schemaHL7_PLUS}); 
  
  /**
   * In MessageFormat patterns a doubled quote yields one literal quote, so ''Y'' becomes 'Y' in
   * the SQL. This query lists active rows for a clinical id across all facilities.
   */
  private final static String queryExistingTemplate =      
      "select message_control_id, message_date_time from {0}hl7_repository where " +
      "clinical_id=? and active=''Y''";
  private final String queryExisting = MessageFormat.format(queryExistingTemplate, new Object[] {schemaHL7_PLUS});
  	
  /**
   * Left open after "and (" so getSelected can append one OR-ed pid group per patient and then
   * close the parenthesis.
   */
  private final static String queryBySendingAppTemplate =
    "select {1} facility_id, clinical_id, message_control_id, message from {0}hl7_repository where active=''Y'' and (";
  private final String queryBySendingApp = MessageFormat.format(queryBySendingAppTemplate, new Object[] {schemaHL7_PLUS, indexHint});
  		
  /**
   * Ends with an open "in (" list that the caller completes with one placeholder per configured
   * message type.
   */
  private final static String queryByMessageTypeTemplate =
    "select local_pid, pid_domain, sending_application, facility_id, " +
    "message_date_time, message_ty, message_control_id, hl7_version, " +
    "clinical_id, latest_clinical_date, message from {0}hl7_repository where " +
    "local_pid=? and pid_domain=? and active=''Y'' and message_ty in (";
  private final String queryByMessageType = MessageFormat.format(queryByMessageTypeTemplate, new Object[] {schemaHL7_PLUS});
  		
  /**
   * Rows with no latest_clinical_date always match; otherwise the date must be on or after the
   * bound point.
   */
  private final static String queryPointForwardTemplate =      
      "select local_pid, pid_domain, sending_application, facility_id," +
      " message_date_time, message_ty, message_control_id, hl7_version, " +
      "message, clinical_id, latest_clinical_date from {0}hl7_repository where " +
      "local_pid=? and pid_domain=? and active=''Y'' and " +
      "(latest_clinical_date is null or latest_clinical_date>=?) and " +
      "message_ty in (";
  private final String queryPointForward = MessageFormat.format(queryPointForwardTemplate, new Object[] {schemaHL7_PLUS});
      
  /**
   * The clinical-date window is half-open: start is inclusive, stop exclusive, and rows with no
   * date are included.
   */
  private final static String queryInTimespanTemplate =      
    "select local_pid, pid_domain, sending_application, facility_id," +
    " message_date_time, message_ty, message_control_id, hl7_version, " +
    "message, clinical_id, latest_clinical_date from {0}hl7_repository where " +
    "local_pid=? and pid_domain=? and active=''Y'' and " +
    "(latest_clinical_date is null or (latest_clinical_date>=? and latest_clinical_date<?)) and " +
    "message_ty in (";
  private final String queryInTimespan = MessageFormat.format(queryInTimespanTemplate, new Object[] {schemaHL7_PLUS});
		
  /**
   * Filters on message_insertion_time, which storeMessage writes as epoch milliseconds, so the
   * window is bound as two longs.
   */
  private final static String queryEncounterTemplate =
    "select {1} facility_id, message_control_id,message from {0}hl7_repository where active=''Y'' and " +
    "local_pid=? and pid_domain=? and message_ty =''ADT\\A08'' and " +
    "message_insertion_time>=? and message_insertion_time<?";
  private final String queryEncounter = MessageFormat.format(queryEncounterTemplate, new Object[] {schemaHL7_PLUS, indexHint});
		  
  /**
   * The message column gets an empty CLOB here; storeMessage then selects that row for update and
   * streams the body into it.
   */
  private final static String insertNewMessageTemplate =
    "insert into {0}hl7_repository (local_pid,pid_domain,sending_application," +
    "facility_id,message_date_time,message_ty,message_control_id,hl7_version," +
    "message_insertion_time,latest_clinical_date,clinical_id,original,active,file_name,message)" +
    " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,empty_clob())";
  private final String insertNewMessage = MessageFormat.format(insertNewMessageTemplate, new Object[] {schemaHL7_PLUS});
  	
  // Selects the freshly inserted row's CLOB for writing the message body
  private final static String queryForClobUpdateTemplate =
    "select message from {0}hl7_repository where facility_id = ? and message_control_id = ? for update";
  private final String queryForClobUpdate = MessageFormat.format(queryForClobUpdateTemplate, new Object[] {schemaHL7_PLUS});
  			
  /**
   * Deactivates only the active rows sharing both clinical id and facility id; rows from other
   * facilities keep their flag.
   */
  private final static String updateMessageActiveStatusTemplate =
    "update {0}hl7_repository set active = ''N'' where " +
    "clinical_id=? and facility_id=? and active=''Y''";
  private final String updateMessageActiveStatus = MessageFormat.format(updateMessageActiveStatusTemplate, new Object[] {schemaHL7_PLUS});
  
  /**
   * XPath whose TEMPLATE_NAME placeholder is replaced with a template name to find the
   * message-type codes mapped to that template.
   */
  private final static String XP_TEMPLATE_MSGTYPE =
    "transformer/mapping-type-codes/mapping-type-code[@template='TEMPLATE_NAME']";
  
  /**
   * XPath whose MESSAGE_TYPE placeholder is replaced with a message type to read the clinical-data
   * template name configured for it.
   */
  private final static String XP_CLINICAL_DATA_TEMPLATE =
    "transformer/clinical-data-templates/template[@message-type='MESSAGE_TYPE']/@template-name";
  
  /**
   * Connection shared by the query methods: each reuses it while non-null, and only done() closes
   * it and sets it back to null.
   */
  private Connection conn;
  private Statement stmt;
  private PreparedStatement prepStmt;
  /**
   * Holds the last query's rows; getSelected leaves them open here, so a caller must read them
   * before calling done().
   */
  private ResultSet theResultSet;
  /**
   * Segment separator; parseMessage splits the raw message on this character.
   */
  public static final char lineDelimiter ='\r';

  /** Time zone for database timestamp storage. */
  private static final String TIMEZONE_ID = "GMT";
  
  /**
   * Selects both the data source and the per-domain property set used for the naming entity
   * prefix.
   */
  private String domain;
  /**
   * Set by parseMessage and then read by getLocalPid, so parseMessage must run first on the same
   * instance.
   */
  private HL7MessageInfoImpl messageInfo = null;
  
  public HL7RepositoryWrapper (String domain) {
    super();
    this.domain = domain;
  }
  
  /**
   * Saves a message to the repository.
   * 
   * @param rawMsg - the message to save
   * @param metaData - the meta data associated with the message
   * @param fileName - name of data file where the message is stored
   * @throws HL7RepositoryException
   */
  public void saveMessage(String rawMsg, MessageMetaData metaData,
      String fileName) throws HL7RepositoryException {
    System.currentTimeMillis();
    
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    
    try {
      // Both ids are required: the clinical id groups versions of one record and, together with
      // the facility id, scopes deactivation.
      String clinicalId = metaData.getClinicalId();
      String facilityId = metaData.getFacilityId();
      
      if ((clinicalId == null) || (clinicalId.length() == 0) ||
          (facilityId == null) || (facilityId.length() == 0)) {
        throw new HL7RepositoryException("Not enough meta-data available in message. Clincial ID and Facility ID must be available " +
            "to store the message in the HL7 Repository.");
      }
            
      // Check whether the incoming message is more current than any other 
      // messages that may be present
      conn = DataSourceManager.getInstance().getDataSource(domain).getConnection();
      // Auto-commit is off so that deactivating old rows, inserting the new row and writing its
      // CLOB commit or roll back as one unit.
      conn.setAutoCommit(false);
            
      // The lookup matches on clinical id alone, so rows from any facility decide the new row's
      // active and original flags.
      pstmt = conn.prepareStatement(queryExisting);
      pstmt.setString(1, clinicalId);
      rs = pstmt.executeQuery();      
      String activeFlag= "Y";
      String original = "Y";
      String currentMessageDateTime = null;
      // Only the first returned row is examined; if the query yields several, the others do not
      // affect the decision.
      if (rs.next())  // A message with the same clinical id already exists in the repository. 
      {
        currentMessageDateTime = rs.getString("MESSAGE_DATE_TIME");
        // Compares date strings lexically, which orders them by time only when both share one
        // fixed-width digit layout; e.g. "20080105" vs "20080107" gives a negative result, so the
        // new message wins and older same-facility rows are deactivated first.
        if (currentMessageDateTime.compareTo(metaData.getMessageDateTime())<=0) {        
          // The latest message is current one, set all previous messages to inactive
          setInactive(conn, clinicalId, facilityId);
        } else {
          // The stored message is newer, so the incoming one is kept for history but inserted
          // inactive.
          activeFlag = "N";
        }
        // Any earlier row for this clinical id means the incoming message is not the original.
        original="N";
      }
      
      // Runs on the same connection, so the insert and CLOB write share this transaction and the
      // locks it holds.
      storeMessage(conn, rawMsg, metaData, fileName, activeFlag, original);
      
      // Nothing is visible to other sessions until this commit; any exception before it falls to
      // the rollback below.
      conn.commit();
    } catch (Exception except) {
      // Roll back the transaction on failure.
      try {
        if (conn != null) {
          // A failed rollback is swallowed so that the exception thrown afterwards carries the
          // original cause.
          conn.rollback();
        }
      } catch (SQLException sqle) {
        // do nothing
      }

      // Wraps the original exception as the cause so the SQL or I/O detail is not lost.
      HL7RepositoryException repEx = new HL7RepositoryException("An error was encountered while saving the message.", except);        
      if (except instanceof java.sql.SQLException) {
        // Oracle reports a unique-constraint violation as vendor error code 1; that case is raised
        // under ErrorCode.JDBC_031 with the raw message as its argument.
        if (1 == ((java.sql.SQLException)except).getErrorCode()) {
          throw IMSException.getIMSException(repEx, except.getLocalizedMessage(), null, 
            ErrorCode.JDBC_031, new String[] { rawMsg });          
        }
      }
      
      // Any other failure is rethrown generically with the raw message attached.
      throw IMSException.getIMSException(repEx, rawMsg);
    } finally {
      // Each resource is closed in its own try, so a failure closing one does not skip the rest;
      // the connection goes last.
      if (rs != null) {
        try {
          rs.close();
        } catch (SQLException sqle) {
          // do nothing
        }
      }
      if (pstmt != null) {
        try {
          pstmt.close();
        } catch (SQLException sqle) {
          // do nothing
        }
      }
      if (conn != null) {
        try {
          conn.close();
        } catch (SQLException sqle) {
          // do nothing
        }
      }
    }    
  }
 
  /**
   * Inserts one metadata row and then fills its CLOB, without committing; the caller owns the
   * transaction and must commit or roll back.
   */
  private void storeMessage(Connection conn, String rawMessage,
      MessageMetaData metaData, String fileName, String activeFlag,
      String original) throws SQLException, IOException {

    // Reads the naming entity prefix for this domain; it is prepended to the pid domain before
    // storage.
    PropertyMgr pm = PropertyMgr.getInstance(domain);
    String namingEntityPrefix = pm.getProperty("naming_entity_prefix").getValue();
    
    PreparedStatement pstmtInsert = null;
    PreparedStatement pstmtUpdateMessage = null;
    ResultSet rsUpdateMessage = null;
    Writer out = null;
    
    try {    
      // This is all done in the caller's transaction.
      
      // Insert the message meta data
      pstmtInsert = conn.prepareStatement(insertNewMessage);
      SqlUtil.setPreparedStatmentString( pstmtInsert, 1, metaData.getLocalId());
      // The metadata holds the pid domain without the prefix, so it is added back here; the
      // two-argument saveMessage strips it for exactly this reason.
      SqlUtil.setPreparedStatmentString( pstmtInsert, 2, namingEntityPrefix + metaData.getPidDomain());
      SqlUtil.setPreparedStatmentString( pstmtInsert, 3, metaData.getSendingApplication());
      SqlUtil.setPreparedStatmentString( pstmtInsert, 4, metaData.getFacilityId());
      SqlUtil.setPreparedStatmentString( pstmtInsert, 5, metaData.getMessageDateTime());
      SqlUtil.setPreparedStatmentString( pstmtInsert, 6, metaData.getMessageType());
      SqlUtil.setPreparedStatmentString( pstmtInsert, 7, metaData.getMessageControlId());
      SqlUtil.setPreparedStatmentString( pstmtInsert, 8, metaData.getVersion());
      // Insertion time is stored as epoch milliseconds, the unit getSelected and getEncounter bind
      // when filtering on it.
      SqlUtil.setPreparedStatmentString( pstmtInsert, 9, System.currentTimeMillis()+"");
      // The clinically relevant date becomes latest_clinical_date, which the point-forward and
      // time-span queries filter on.
      SqlUtil.setPreparedStatementTimestamp(pstmtInsert, 10, metaData.getClinicallyRelevantDate());
      SqlUtil.setPreparedStatmentString( pstmtInsert, 11, metaData.getClinicalId());
      SqlUtil.setPreparedStatmentString( pstmtInsert, 12, original);
      SqlUtil.setPreparedStatmentString( pstmtInsert, 13, activeFlag);
      SqlUtil.setPreparedStatmentString( pstmtInsert, 14, fileName);
      // Must run before the select below, which finds this row by facility and control id.
      pstmtInsert.execute();

      // "Update" the message CLOB. The previous insert stored an EMPTY_CLOB(); selecting it for update
      // gives a cursor that can be used to stream the message body to the CLOB.
      pstmtUpdateMessage = conn.prepareStatement(queryForClobUpdate);
      SqlUtil.setPreparedStatmentString( pstmtUpdateMessage, 1, metaData.getFacilityId());
      SqlUtil.setPreparedStatmentString( pstmtUpdateMessage, 2, metaData.getMessageControlId());
      
      // FOR UPDATE locks the selected row until the caller's transaction ends, so the CLOB can be
      // written through it.
      rsUpdateMessage = pstmtUpdateMessage.executeQuery();

      if (rsUpdateMessage.next()) {
        // Only the first matching row receives the body.
        Clob message = (Clob) rsUpdateMessage.getObject("MESSAGE");
        
        // JDBC counts CLOB positions from 1, so writing starts at the first character and replaces
        // the empty CLOB's content.
        out = message.setCharacterStream(1L);        
        out.write(rawMessage);
        out.flush();
      } else {
        // No row means the insert just executed is not visible under these keys, so the save fails
        // and the caller rolls back.
        throw IMSException.getIMSException("Unable to find row storing CLOB.",
          "HL7RepositoryWrapper::storeMessage",
          ErrorCode.JDBC_025,
          new String[] {metaData.getFacilityId(), metaData.getMessageControlId(), rawMessage});
      }
          
    } finally {
      // The writer is closed before the result set and statement that back the CLOB.
      if (out != null) {
        try {
          out.close();
        } catch (IOException ioe) {
          // ignore exceptions while closing.
        }
      }
      
      if (rsUpdateMessage != null) {
        try {
          rsUpdateMessage.close();
        } catch (SQLException sqle) {
          // do nothing, just don't propagate  
        }
      }
      
      if (pstmtUpdateMessage != null) {
        try {
          pstmtUpdateMessage.close();
        } catch (SQLException sqle) {
          // do nothing, just don't propagate  
        }
      }
      
      if (pstmtInsert != null) {
        try {
          pstmtInsert.close();
        } catch (SQLException sqle) {
          // do nothing, just don't propagate  
        }
      }
    }    
  }

  /**
   * Runs inside the caller's transaction on its connection; a close failure here propagates,
   * unlike the closes elsewhere.
   */
  private void setInactive(Connection conn, String clinicalId, String facilityId) throws SQLException {
    PreparedStatement pstmtUpdate = null;
    
    try {
      pstmtUpdate = conn.prepareStatement(updateMessageActiveStatus);
      SqlUtil.setPreparedStatmentString( pstmtUpdate, 1, clinicalId);
      SqlUtil.setPreparedStatmentString( pstmtUpdate, 2, facilityId);
      
      pstmtUpdate.executeUpdate();
    } finally {
      if (pstmtUpdate != null) {
        pstmtUpdate.close();
      }
    }
  }
  
  /**
   * @param rawMsg message to store
   * @param fileName name of the file where the raw message is stored
   * @throws HL7RepositoryException
   * 
   */
  public void saveMessage(String rawMsg, String fileName) throws HL7RepositoryException {
    // parseMessage returns the values in the array layout passed to StringArrayMessageMetaData
    // below.
    String[] dbdata = parseMessage(rawMsg);
    // parseMessage prepends the naming prefix to element 1, and storeMessage adds it again, so it
    // is removed here; with a prefix "X-", "X-ABC" becomes "ABC" and is stored as "X-ABC".
    dbdata[1] = dbdata[1].substring(PropertyMgr.getInstance(domain).getProperty("naming_entity_prefix").getValue().length());
    MessageMetaData metaData = new StringArrayMessageMetaData(dbdata);
    saveMessage(rawMsg, metaData, fileName);
  }
  
  /**
   * @param pids
   * @param time
   * @param sendingApp
   * @throws HL7RepositoryException
   * @throws InvalidTimeException
   * @throws InvalidPidException
   */
  public void getSelected(QualifiedPersonID[] pids, TimeSpan time,
      String[] sendingApp) throws HL7RepositoryException,
      InvalidTimeException, InvalidPidException {
    StringBuffer sb = new StringBuffer();
    long startTime = 0;
    long stopTime = 0;

    // Both bounds are converted to epoch milliseconds to match message_insertion_time; any parse
    // failure becomes InvalidTimeException.
    try {
      startTime = DateTimeUtility.getMilliSecond(time.start_time);
      stopTime = DateTimeUtility.getMilliSecond(time.stop_time);
    } catch (Exception ite) {
      throw new InvalidTimeException(ite.getMessage());
    }

    // Starts from the template that ends with "and (", opening the group the pid conditions fill.
    sb = new StringBuffer(queryBySendingApp);

    for (int i = 0; i < pids.length; i++) {
      // With two pids this appends "(local_pid=? and pid_domain=?) or (local_pid=? and
      // pid_domain=?)".
      sb.append(((0 < i) ? " or " : "") + "(local_pid=? and pid_domain=?)");
    }

    // Closes the pid group; the insertion-time window is half-open, start inclusive and stop
    // exclusive.
    sb.append(") and message_insertion_time>=? and message_insertion_time<? ");

    // An explicit list restricts results to those sending applications; with null the query
    // instead excludes two fixed sending application values.
    if (sendingApp != null) {
      sb.append(" and sending_application in (").append(
          SqlUtil.fillParams(sendingApp.length)).append(") ");
    } else {
      sb
          .append("and sending_application!='ADT' and sending_application!='LABBB' ");
    }

    try {
      // Reuses a connection left open by an earlier call on this instance.
      if (conn == null) {
        conn = DataSourceManager.getInstance().getDataSource(domain)
            .getConnection();
      }

      prepStmt = conn.prepareStatement(sb.toString());

      // Parameter indexes follow the SQL order: for n pids, indexes 1..2n hold id/domain pairs,
      // then start and stop, then sending apps; with 2 pids and 3 apps that is 1-4, 5, 6 and 7-9.
      int col = 1;
      int i = 0;
      while (i < pids.length) {
        prepStmt.setString(col, pids[i].id);
        prepStmt.setString(col + 1, pids[i].domain.naming_entity);
        i++;
        col = col + 2;
      }
      prepStmt.setLong(col++, startTime);
      prepStmt.setLong(col++, stopTime);
      int i1 = 0;
      // The null check inside the condition skips binding when no sending app list was given,
      // matching the SQL built above.
      while (sendingApp != null && i1 < sendingApp.length) {
        prepStmt.setString(col, sendingApp[i1]);
        i1++;
        col++;
      }
    } catch (Exception e) {
      // Releases anything already opened before reporting the failure.
      done();
      throw new HL7RepositoryException("Can't get connection " + e);
    }

    try {
      // On success the rows stay in theResultSet with the connection still open; done() must be
      // called once they have been read.
      theResultSet = prepStmt.executeQuery();
    } catch (Exception e) {
      done();
      throw new HL7RepositoryException("Can't get theResultSet " + e);
    }
  }

  /**
   * @param templateName
   * @param pid
   * @return
   * @throws HL7RepositoryException
   */
  public HL7Message[] getMessages(String templateName, PatientIdentifier pid) throws HL7RepositoryException {
    // The HL7MessageImpl array returned below can hold these elements because each added element
    // is an HL7MessageImpl.
    Vector<HL7Message> vMessages = new Vector<HL7Message>();
    HL7MessageImpl message = null;
 
    StringBuffer sbQuery = new StringBuffer(queryByMessageType);
    
    PropertyMgr pm = PropertyMgr.getInstance();
    // replaceFirst treats the replacement as a regex replacement string, so $ and \ in
    // templateName are interpreted rather than copied.
    String xPath = XP_TEMPLATE_MSGTYPE.replaceFirst("TEMPLATE_NAME", templateName);
    // Each matching configuration element supplies one message type via its message-type
    // attribute.
    PropertyElement[] pes = pm.getProperties(xPath);
    
    // The loop below binds one value per element starting at index 3, so the appended list must
    // hold pes.length placeholders.
    sbQuery.append(SqlUtil.fillParams(pes.length)+")");
    
    // GET CONNECTION TO DATABASE
    try {
      // Reuses a connection left open by an earlier call; the finally block closes it either way.
      if (conn == null) {
        conn = DataSourceManager.getInstance().getDataSource(domain).getConnection();
      }      
      prepStmt = conn.prepareStatement(sbQuery.toString());

      // Parameters 1 and 2 are the pid and its domain; message types fill 3 onward, so 2 types use
      // indexes 3 and 4.
      prepStmt.setString(1, pid.getId());
      prepStmt.setString(2, pid.getDomain());
      for (int i=0; i<pes.length; i++) {
        prepStmt.setString(i+3, pes[i].getAttribute("message-type"));
      }

      theResultSet = prepStmt.executeQuery();
        
      // READ THE DATA
      while (theResultSet.next()) {
        // Rows whose message column is null are skipped and never appear in the result.
        Clob oracleClob = (Clob)theResultSet.getObject("MESSAGE");
        if (oracleClob != null) {
          message = new HL7MessageImpl();
	        message.setLocalPid(theResultSet.getString("LOCAL_PID"));
	        message.setPidDomain(theResultSet.getString("PID_DOMAIN"));
	        message.setSendingApplication(theResultSet.getString("SENDING_APPLICATION"));
	        message.setFacilityId(theResultSet.getString("FACILITY_ID"));
	        message.setMessageDateTime(theResultSet.getString("MESSAGE_DATE_TIME"));
	        message.setMessageType(theResultSet.getString("MESSAGE_TY"));
	        message.setMessageControlId(theResultSet.getString("MESSAGE_CONTROL_ID"));
	        message.setHl7Version(theResultSet.getString("HL7_VERSION"));
	        // Reads the whole CLOB from position 1; its long length is narrowed to int for
	        // getSubString.
	        message.setMessage(oracleClob.getSubString(1, (int)oracleClob.length()));
    	    message.setClinicalId(theResultSet.getString("CLINICAL_ID"));
          // The date is read with a GMT calendar, matching the GMT calendar used when binding
          // timestamps in the other queries.
          message.setClinicallyRelevantDate(theResultSet.getTimestamp("LATEST_CLINICAL_DATE", Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_ID))));
          vMessages.add(message);
        }
      }
      
    } catch (Exception e) {
      // Only the cause's message text is kept in the new exception.
      throw new HL7RepositoryException("An error occurred while looking up messages from HL7 repository.\n\tMessage: " + e.getMessage());
    } finally {
      // Closes the result set, statement and connection and clears conn, so the next call opens a
      // fresh connection.
      done();
    }
    
    return vMessages.toArray(new HL7MessageImpl[vMessages.size()]);
  }
  
  /**
   * @param templateName
   * @param pid
   * @param point
   * @return
   * @throws HL7RepositoryException
   */
  public HL7Message[] getMessagesPointForward(String templateName, PatientIdentifier pid,
      String point) throws HL7RepositoryException {
    Vector<HL7Message> vMessages = new Vector<HL7Message>();
    HL7MessageImpl message = null;

    StringBuffer sbQuery = new StringBuffer(queryPointForward);

    PropertyMgr pm = PropertyMgr.getInstance();
    String xPath = XP_TEMPLATE_MSGTYPE.replaceFirst("TEMPLATE_NAME", templateName);
    PropertyElement[] pes = pm.getProperties(xPath);

    // Message types are bound from index 4 onward, after pid, domain and the point timestamp.
    sbQuery.append(SqlUtil.fillParams(pes.length) + ")");

    // GET CONNECTION TO DATABASE
    try {
      if (conn == null) {
        conn = DataSourceManager.getInstance().getDataSource(domain).getConnection();
      }
      prepStmt = conn.prepareStatement(sbQuery.toString());

      // The point string is converted to epoch milliseconds for a Timestamp; a parse failure is
      // caught below and reported as a repository error.
      Timestamp clinicalDate = new Timestamp(DateTimeUtility.getMilliSecond(point));

      prepStmt.setString(1, pid.getId());
      prepStmt.setString(2, pid.getDomain());
      // Bound with a GMT calendar so the comparison runs against dates stored in GMT.
      prepStmt.setTimestamp(3, clinicalDate, Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_ID)));

      // With 3 configured types the placeholders filled are 4, 5 and 6.
      for (int i = 0; i < pes.length; i++) {
        prepStmt.setString(i + 4, pes[i].getAttribute("message-type"));
      }

      theResultSet = prepStmt.executeQuery();

      // READ THE DATA
      while (theResultSet.next()) {
        Clob oracleClob = (Clob) theResultSet.getObject("MESSAGE");
        if (oracleClob != null) {
          message = new HL7MessageImpl();
          message.setLocalPid(theResultSet.getString("LOCAL_PID"));
          message.setPidDomain(theResultSet.getString("PID_DOMAIN"));
          message.setSendingApplication(theResultSet.getString("SENDING_APPLICATION"));
          message.setFacilityId(theResultSet.getString("FACILITY_ID"));
          message.setMessageDateTime(theResultSet.getString("MESSAGE_DATE_TIME"));
          message.setMessageType(theResultSet.getString("MESSAGE_TY"));
          message.setMessageControlId(theResultSet.getString("MESSAGE_CONTROL_ID"));
          message.setHl7Version(theResultSet.getString("HL7_VERSION"));
          message.setMessage(oracleClob.getSubString(1, (int) oracleClob.length()));
          message.setClinicalId(theResultSet.getString("CLINICAL_ID"));
          message.setClinicallyRelevantDate(theResultSet.getTimestamp("LATEST_CLINICAL_DATE", Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_ID))));
          vMessages.add(message);
        }
      }

    } catch (Exception e) {
      throw new HL7RepositoryException("An error occurred while looking up messages from HL7 repository.\n\tMessage: " + e.getMessage());
    } finally {
      done();
    }

    return vMessages.toArray(new HL7MessageImpl[vMessages.size()]);
  }
  
  /**
   * @param templateName
   * @param pid
   * @param timeSpan
   * @return
   * @throws HL7RepositoryException
   */
  public HL7Message[] getMessagesInTimeSpan(String templateName, PatientIdentifier pid,
      TimeSpan timeSpan) throws HL7RepositoryException {
    Vector<HL7Message> vMessages = new Vector<HL7Message>();
    HL7MessageImpl message = null;

    StringBuffer sbQuery = new StringBuffer(queryInTimespan);

    PropertyMgr pm = PropertyMgr.getInstance();
    String xPath = XP_TEMPLATE_MSGTYPE.replaceFirst("TEMPLATE_NAME", templateName);
    PropertyElement[] pes = pm.getProperties(xPath);

    sbQuery.append(SqlUtil.fillParams(pes.length) + ")");

    // GET CONNECTION TO DATABASE
    try {
      if (conn == null) {
        conn = DataSourceManager.getInstance().getDataSource(domain).getConnection();
      }
      prepStmt = conn.prepareStatement(sbQuery.toString());

      // Both bounds become Timestamps; stop is exclusive in the query, so a row dated exactly at
      // stop is left out.
      Timestamp start_time = new Timestamp(DateTimeUtility.getMilliSecond(timeSpan.start_time));
      Timestamp stop_time = new Timestamp(DateTimeUtility.getMilliSecond(timeSpan.stop_time));

      prepStmt.setString(1, pid.getId());
      prepStmt.setString(2, pid.getDomain());
      // Both bounds use the GMT calendar, consistent with how results are read back.
      prepStmt.setTimestamp(3, start_time, Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_ID)));
      prepStmt.setTimestamp(4, stop_time, Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_ID)));

      // Message types start at index 5, after pid, domain, start and stop.
      for (int i = 0; i < pes.length; i++) {
        prepStmt.setString(i + 5, pes[i].getAttribute("message-type"));
      }

      theResultSet = prepStmt.executeQuery();

      // READ THE DATA
      while (theResultSet.next()) {
        Clob oracleClob = (Clob) theResultSet.getObject("MESSAGE");
        if (oracleClob != null) {
          message = new HL7MessageImpl();
          message.setLocalPid(theResultSet.getString("LOCAL_PID"));
          message.setPidDomain(theResultSet.getString("PID_DOMAIN"));
          message.setSendingApplication(theResultSet.getString("SENDING_APPLICATION"));
          message.setFacilityId(theResultSet.getString("FACILITY_ID"));
          message.setMessageDateTime(theResultSet.getString("MESSAGE_DATE_TIME"));
          message.setMessageType(theResultSet.getString("MESSAGE_TY"));
          message.setMessageControlId(theResultSet.getString("MESSAGE_CONTROL_ID"));
          message.setHl7Version(theResultSet.getString("HL7_VERSION"));
          message.setMessage(oracleClob.getSubString(1, (int) oracleClob.length()));
          message.setClinicalId(theResultSet.getString("CLINICAL_ID"));
          message.setClinicallyRelevantDate(theResultSet.getTimestamp("LATEST_CLINICAL_DATE", Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_ID))));
          vMessages.add(message);
        }
      }
    } catch (Exception e) {
      throw new HL7RepositoryException("An error occurred while looking up messages from HL7 repository.\n\tMessage: " + e.getMessage());
    } finally {
      done();
    }

    return vMessages.toArray(new HL7MessageImpl[vMessages.size()]);
  }

  /**
   * @param pid
   * @param time
   * @return
   * @throws HL7RepositoryException
   * @throws InvalidTimeException
   * @throws InvalidPidException
   */
  public Vector getEncounter(QualifiedPersonID pid, TimeSpan time)
      throws HL7RepositoryException, InvalidTimeException, InvalidPidException {
    long startTime = 0;
    long stopTime = 0;
    String localPid = null;
    String pidDomain = null;

    // get time in milliseconds and check time format
    try {
      // Converted to epoch milliseconds to compare with message_insertion_time; a bad format
      // becomes InvalidTimeException.
      startTime = DateTimeUtility.getMilliSecond(time.start_time);
      stopTime = DateTimeUtility.getMilliSecond(time.stop_time);
    } catch (Exception ite) {
      throw new InvalidTimeException(ite.getMessage());
    }

    String[] result = null;
    Vector<String[]> resultVec = new Vector<String[]>();

    // Perform encounter pull
    try {
      // Connection failure is reported separately from query failure; done() still releases any
      // partial state.
      if (conn == null) {
        conn = DataSourceManager.getInstance().getDataSource(domain).getConnection();
      }
    } catch (Exception e) {
      done();
      throw new HL7RepositoryException("No connection from HL7Repository " + e);
    }

    try {
      // The index hint already sits in this SQL, resolved when the field was initialised.
      prepStmt = conn.prepareStatement(queryEncounter);

      prepStmt.setString(1, pid.id);
      prepStmt.setString(2, pid.domain.naming_entity);
      // Window is half-open on insertion time: start inclusive, stop exclusive.
      prepStmt.setLong(3, startTime);
      prepStmt.setLong(4, stopTime);
      theResultSet = prepStmt.executeQuery();
      
      Clob oracleClob = null;

      while (theResultSet.next()) {
        // Layout of each entry: [0] facility id, [1] "id|naming entity", [2] control id, [3]
        // message body.
        result = new String[4];
        result[0] = theResultSet.getString("FACILITY_ID");
        result[2] = theResultSet.getString("MESSAGE_CONTROL_ID");
        oracleClob = (Clob)theResultSet.getObject("MESSAGE");
        // A null CLOB skips the row; only the result[3] assignment belongs to the else, and the
        // two lines after it run for every row that gets past the check.
        if (oracleClob == null) {
         
          continue;
        } else
          result[3] = oracleClob.getSubString(1, (int)oracleClob.length());
         
          // String concatenation with a char; id "123" and naming entity "ABC" give "123|ABC".
          result[1] = pid.id + '|' + pid.domain.naming_entity;
          resultVec.add(result);
        
      }

    } catch (SQLException sqle) {
      done();
      throw new HL7RepositoryException("SQLException when getEncounter " + sqle);
     
    }

    // Closes everything, including the connection, before returning; the rows are already copied
    // into the vector.
    done();
    return resultVec;
  }

  /**
   * Closes the result set, statements and connection held by this wrapper.
   */
  public void done() {
    // clean up just in case
    try {
      // All closes share one try, so an exception on an earlier close skips the later ones, and
      // conn is reset to null only after it closes.
      if (theResultSet != null)
        theResultSet.close();
      if (stmt != null)
        stmt.close();
      if (prepStmt != null)
        prepStmt.close();
      // Clearing conn makes the next query method open a new connection instead of reusing a
      // closed one.
      if (conn != null) {
        conn.close();
        conn = null;
      }

    } catch (Exception e) {

    }
  }
  
  /**
   * 
   * @param rawMsg
   * @return
   */
  public String[] parseMessage(String rawMsg){
    // Stored in the field so that getLocalPid, called below, parses the PID segment with this
    // message's information.
    messageInfo = new HL7MessageInfoImpl(rawMsg);
    String delimiter = new String(""+lineDelimiter);
    // Adjacent carriage returns produce no empty tokens, so blank segments are ignored.
    StringTokenizer st = new StringTokenizer(rawMsg, delimiter);
    String[] mshPid = new String[2];
    
    while(st.hasMoreTokens()){
      String nextSegment = st.nextToken();
      // A later MSH segment before the first PID replaces an earlier one; scanning continues until
      // a PID appears.
      if(nextSegment.startsWith("MSH")) {
        mshPid[0] = nextSegment;
        continue;
      }
      if(nextSegment.startsWith("PID")) {
        mshPid[1] = nextSegment;
        
        // Stops at the first PID segment; any later segments are not examined.
        break;
      }
    }
    // Without an MSH segment no metadata can be derived, so parsing stops with an exception
    // carrying the raw message.
    if(mshPid[0] == null || mshPid[0].equals("")) {
      throw IMSException.getIMSException("MSH is null", rawMsg, null);
    }
    
    String[] mshFields = parseMSH(mshPid[0]);
    MshSegment mshSegment = MshSegmentFactory.createSegment(mshFields, messageInfo);

    // A PID segment is also required, since the local pid and its domain come from it.
    if(mshPid[1] == null || mshPid[1].equals("")) {
      throw IMSException.getIMSException("MSH is null", rawMsg, null);
    }

    String[] pid3 = null;
    PropertyMgr pmgr = PropertyMgr.getInstance(domain);
    String namingEntityPrefix = pmgr.getProperty("naming_entity_prefix").getValue();
        
    String fieldDelimeter = HL7MessageInfoImpl.getFieldDelimeter(rawMsg);    
    String componentSeparator = HL7MessageInfoImpl.getComponentSeparator(rawMsg);
    // Returns the id and its domain, read from the PID segment.
    pid3 = getLocalPid(mshPid[1], fieldDelimeter, componentSeparator);
    
    // Layout: 0 local pid, 1 prefix plus upper-cased domain, 2 sending app, 3 facility, 4 message
    // date/time, 5 message type, 6 control id, 7 version, 8 insertion millis, 9 clinically
    // relevant date; index 10 is not filled here.
    String[] dbData = new String[11];
    dbData[0] = pid3[0];
    dbData[1] = namingEntityPrefix + pid3[1].toUpperCase();
    dbData[2] = mshSegment.getSendingApplicationNamespaceId();
    dbData[3] = mshSegment.getSendingFacilityUniversalId();
    dbData[4] = mshSegment.getDateTimeOfMessage();
    // dbData[5] is set after calling the result adapter
    dbData[6] = mshSegment.getMessageControlId();
    dbData[7] = mshSegment.getVersionId();

    // message insertion time
    dbData[8] = System.currentTimeMillis()+"";
    
    // derive the clinically relevant date
    try {
      // The adapter is chosen from the raw message; its reported type selects the configured
      // template.
      ResultAdapter resultAdapter = ResultAdapterFactory.createResultAdapter(rawMsg);
      String messageType = resultAdapter.getMessageType(rawMsg);
      
      PropertyMgr pm = PropertyMgr.getInstance();
      // The message type is substituted into the XPath as a regex replacement string, like
      // templateName elsewhere.
      String xPath = XP_CLINICAL_DATA_TEMPLATE.replaceFirst("MESSAGE_TYPE", messageType);
      String templateName = pm.getProperty(xPath).getValue();
      if (templateName == null) {
        throw IMSException.getIMSException("Could not retrieve template name from configuration file using XPATH: "+xPath);
      }
      
      // Adapting into a dom4j Document lets XMLDocumentMessageMetaData supply the message type and
      // clinically relevant date.
      Document graph = (Document)resultAdapter.adapt(rawMsg, templateName);
      MessageMetaData metaData = new XMLDocumentMessageMetaData(graph);

      // Element 5 takes the adapted message type, not a value read from MSH.
      dbData[5] = metaData.getMessageType();
      dbData[9] = metaData.getClinicallyRelevantDate();
    } catch (ResultAdapterException e) {
      // Rethrow so the transaction is aborted instead of inserting a row with invalid data
      throw IMSException.getIMSException(e); 
    }
    return dbData;
  }
  
  /**
   * 
   * @param segLine
   * @return
   */
  public String[] parseMSH(String segLine) {
    // The delimiter is read from the segment itself, so each message's own field separator is
    // honoured.
    String fieldDelimeter = HL7MessageInfoImpl.getFieldDelimeter(segLine);
    Vector<String> fields = new Vector<String>();
    // StringTokenizer returns no empty token between adjacent delimiters, so the fields returned
    // are those left in the line fillLine produces.
    segLine = HL7SegmentParser.fillLine(segLine, fieldDelimeter);
    StringTokenizer st = new StringTokenizer(segLine, fieldDelimeter);
    
    while(st.hasMoreTokens()) {
      fields.add(st.nextToken());
    }    
    return fields.toArray(new String[fields.size()]);
  }
  
  /**
   * 
   * @param segLine
   * @param fieldDelimeter
   * @param componentSeparator
   * @return
   */
  public String[] getLocalPid(String segLine, String fieldDelimeter, String componentSeparator) {
    // Element 0 holds the id and element 1 the domain, as parseMessage expects.
    String[] localPid = new String[2];
    // Uses the messageInfo set by parseMessage; calling this first would pass whatever value the
    // field held before.
    String[] pidArray = HL7SegmentParser.parseLine(segLine, messageInfo);
    PidSegment pidSegment = PidSegmentFactory.createSegment(pidArray, messageInfo);
    // Both values come from the same "PI" lookups on the parsed PID segment.
    localPid[0] = pidSegment.getDomainId("PI");
    localPid[1] = pidSegment.getDomain("PI");
    return localPid;
  }
}
