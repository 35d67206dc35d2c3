/*
 * Backfills the numeric begin and end time columns of hl7_stats rows whose process_begin_time is
 * null, converting the stored date strings with DateTimeUtility.getMilliSecond. populateBETime
 * sets the data source name, opens one connection through getConnection, updates each matching row
 * in place and then closes the connection. main runs it once and reports the outcome through the
 * exit code.
 */
package gov.ixlavia.transformer.hl7adapters.hl7messageprocessor;

import gov.ixlavia.common.logger.ErrorCode;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.common.util.DateTimeUtility;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.ixlavia.transformer.systemcontrol.SupportComponents;
import gov.va.med.hds.hdr.common.datasource.DataSourceManager;
import gov.va.med.hds.hdr.common.util.SqlUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

public class hl7statutil {

   private static final String queryStatsTemplate      = "select file_name,process_begin_date,process_end_date,process_begin_time,process_end_time" +
         " from {0}hl7_stats where process_begin_time is null";
   private final        String queryStats;
   private Connection             conn;
   protected           String dbConnStr;

   public hl7statutil(){
      String schema = SqlUtil.getSchemaFor("hl7_plus", ".");
      this.queryStats   = MessageFormat.format(queryStatsTemplate,   new Object[] { schema });
   }
   
   /**
    * Uses a scrollable, updatable result set, so each row is changed through the cursor without a
    * separate UPDATE statement. It commits after each row, so rows already converted stay
    * converted if a later row fails. SQL errors are logged and rethrown.
    */
   public void populateBETime() throws Exception{

      ResultSet uprs = null;
      Statement stmt = null;

      // The constructor leaves dbConnStr unset, so it is assigned here before getConnection reads
      // it.
      this.dbConnStr="ixlavia.gov/dod0";
      if(conn==null)
      {
         conn=getConnection();
      }

      try {
         stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);

         uprs = stmt.executeQuery(queryStats);

         while(uprs.next()){
            uprs.getString(1);
            String processBeginDate=uprs.getString(2);
            String processEndDate=uprs.getString(3);
            long pBeginTime=DateTimeUtility.getMilliSecond(processBeginDate);
            long pEndTime=DateTimeUtility.getMilliSecond(processEndDate);
            uprs.updateLong(4,pBeginTime);
            uprs.updateLong(5,pEndTime);
            uprs.updateRow();
            conn.commit();
         }
         conn.commit();
      }
      catch (SQLException sqle) {
         IMSException.getIMSException(sqle, sqle.getMessage(), null, ErrorCode.JDBC_017, null);
         throw sqle;
      }
      finally {
         if (uprs != null) { uprs.close();}
         if (stmt != null) { stmt.close();}
         // The rollback discards only work not yet committed; rows committed in the loop are kept.
         if (null != conn) {
            try {
               conn.rollback();
            }
            catch (SQLException e) {
               IMSException.getIMSException(e, e.getMessage(), null, ErrorCode.JDBC_009, null);
            }
            try {
               conn.close();
            }
            catch (SQLException e) {
               IMSException.getIMSException(e, e.getMessage(), null, ErrorCode.JDBC_009, null);
            }
         }
      }
   }

   /**
    * Retries at once until the data source returns a connection, logging each failure with the
    * data source name, so it does not return while the database is unreachable.
    */
   public Connection getConnection(){

      while(null == this.conn){

         try{
            this.conn = DataSourceManager.getInstance().getDataSource(this.dbConnStr).getConnection();   
         }catch(SQLException e ){
            IMSException.getIMSException(e, e.getMessage(), null, ErrorCode.JDBC_023, new String[]{this.dbConnStr});
            if(null!=conn){
               try{
                  conn.close();                 
               }catch(SQLException ex ){
                  IMSException.getIMSException(ex, ex.getMessage(), null, ErrorCode.JDBC_009, null);
               }
               conn=null;
            }                  
         }
      }

      return this.conn;
   }

   /**
    * Exits with 1 if setup or the backfill fails, and with 0 otherwise.
    */
   public static void main(String[] args) {

      try {
         new SupportComponents("fhie_properties.xml","transformer", "tfmr_all_1");
         PropertyMgr.getInstance("app_node_key");
      }
      catch ( Exception e ) {
         System.out.println("Can not get System/SupportComponents ready!");
         System.exit(1);
      }

      hl7statutil util =new hl7statutil();         
      try {
         util.populateBETime();
      }
      catch(Exception e ) {
         System.out.println("populateBeginTime failed."+e);
         System.exit(1);
      }

      // Ends the process after a successful backfill.
      System.exit(0);         
   }
}
