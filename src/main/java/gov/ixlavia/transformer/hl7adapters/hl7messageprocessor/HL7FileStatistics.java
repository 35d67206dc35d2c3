/*
 * Validates an HL7 batch file and records statistics about it in database tables. scanFile reads
 * the file once, checking its name, a configured set of forbidden characters and the pairing of
 * block start and end lines, and leaves the message count, bad-file flag and timestamps in fields.
 * saveFileInfo then inserts a summary row built from those fields plus the file's size and dates,
 * followed by detail rows through insertDetail. addEndProcessTime later updates the summary row
 * matched by file name. The fields carry state between these calls, so one instance handles one
 * file at a time, in that order.
 */
package gov.ixlavia.transformer.hl7adapters.hl7messageprocessor;

import gov.ixlavia.common.logger.ErrorCode;
import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.common.util.DateTimeUtility;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.ixlavia.transformer.systemcontrol.SupportComponents;
import gov.va.med.hds.hdr.common.datasource.DataSourceManager;
import gov.va.med.hds.hdr.common.util.SqlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.StringTokenizer;

public class HL7FileStatistics {
   
   /**
    * The {0} placeholder in each template is filled once in the constructor with the schema
    * prefix, and the finished strings are kept in the instance fields below.
    */
   private static final String queryNextSeqTemplate    = "select {0}stat_index_seq.nextval from dual";
   private final        String queryNextSeq;

   private static final String insertStatsTemplate     = "insert into {0}hl7_stats_detail (stat_index,date_time,text,file_name )" +
         " values (?,?,?,?)";
   private final        String insertStats;

   private static final String updateStatsTemplate     = "update {0}hl7_stats set process_end_date=?,process_end_time=?" +
         " where file_name=?";
   private final        String updateStats;

   /**
    * Shared by saveFileInfo, addEndProcessTime and insertDetail. getConnection fills it only while
    * it is null, and the first two methods close it and reset it to null at the end, so the next
    * call opens a new one.
    */
   private Connection             conn;
   protected               String dbConnStr;

   private String           fileName;
   private long             fileSize;
   private long             lastModifiedTime;
   private String           siteId;
   /**
    * Counts the start/end block pairs completed by the last scanFile; it is reset to 0 when a bad
    * character is found.
    */
   private int              messageNumber;
   private boolean          isBadFile;
   private String           scanFileCompleteTime;
   /**
    * Set at the start of scanFile. saveFileInfo stores it both as text and, through
    * DateTimeUtility.getMilliSecond, as a number, so saveFileInfo expects scanFile to have run
    * first.
    */
   private String           processBeginDate;
   private String           badFileInfo;
   private String           detailInfo;
   private String           badChars;
   private PropertyMgr      propertyManager = null;
   String interfaceName = "";
   
   public HL7FileStatistics(String domain, String interfaceName) {
      this.isBadFile = false;
      this.messageNumber = 0;
      this.fileName = "";
      this.badChars = "";
      this.detailInfo = "";

      this.dbConnStr = domain;
      this.propertyManager = PropertyMgr.getInstance(domain);
      this.interfaceName = interfaceName;

      // The schema prefix for hl7_plus, built with the '.' separator, is substituted into each
      // template once, so every statement this instance runs names the same schema.
      String schema = SqlUtil.getSchemaFor("hl7_plus", ".");

      this.queryNextSeq = MessageFormat.format(queryNextSeqTemplate, new Object[] { schema });
      this.insertStats  = MessageFormat.format(insertStatsTemplate,  new Object[] { schema });
      this.updateStats  = MessageFormat.format(updateStatsTemplate,  new Object[] { schema });
   }

   /**
    * Sets isBadFile and returns true as soon as any check rejects the file, so saveFileInfo records
    * it as bad. A file that passes every check returns false. startChar and endChar are compared
    * only with the first character of each line.
    */
   public boolean scanFile(java.io.File f, int startChar, int endChar) {
      // State from any earlier scan is cleared first, because each early return below leaves these
      // fields as they stand at that point.
      isBadFile = false;
      messageNumber = 0;
      processBeginDate=DateTimeUtility.getCurrentTime();

      // first check the file name
      fileName = f.getName();

      // A file whose name begins with '0,0,' is rejected without being opened.
      if (fileName.startsWith("0,0,")) {
         IMSException.getIMSException(new Exception("File name starts with '0,0,'"), "Invalid file name", null, ErrorCode.BTCH_011, new String[]{fileName});
         return isBadFile = true;
      }

      java.io.BufferedReader in = null;

      try {
         in = new java.io.BufferedReader(new java.io.FileReader(f));
      }
      catch (java.io.FileNotFoundException fnfe) {
         IMSException.getIMSException(fnfe, fnfe.getMessage(), null, ErrorCode.BTCH_013, new String[]{fileName});
         return isBadFile = true;
      }

      String line = "";
      try {
      // The interface named in the constructor selects which configuration node supplies
      // hl7_bad_chars, so different interfaces can forbid different characters.
      PropertyElement searchNode=propertyManager.getProperty("hl7fileloader/interface"+propertyManager.createAttrSelector("name", interfaceName));

      
      badChars=propertyManager.getProperty("hl7_bad_chars", searchNode).getValue();
      char[] badCharArr = null;

      // The setting is a comma-separated list of hexadecimal codes: for example "1F,7F" gives two
      // tokens and the characters 0x1F and 0x7F. A token that is not valid hex throws
      // NumberFormatException, which the catch below turns into a bad file. A null or empty
      // setting leaves the array empty, so no character is rejected.
      if(null!=badChars && 0!=badChars.length()){
         StringTokenizer st=new StringTokenizer(badChars, ",");
         int numberOfTokens=st.countTokens();
         badCharArr=new char[numberOfTokens];
         int countChar=0;
         while(st.hasMoreTokens()){
            badCharArr[countChar]=(char)(Integer.parseInt(st.nextToken(),16));
            countChar++;
         }
      }else{
         badCharArr = new char[0];               
      }

      int lineCounter = 0;

         line = in.readLine();
         // Only the first line is tested for the 'No data found' marker.
         if (line != null && line.startsWith("No data found")) {
            IMSException.getIMSException("File starts with 'No data found.'", null, ErrorCode.BTCH_015, new String[]{fileName});
            return isBadFile = true;
         }
         boolean lookingForEOB = false;
         while (true) {
            lineCounter++;
            // Every line, including those inside a block, is searched for each forbidden
            // character; the line number reported is counted from 1.
            for (int i = 0; i < badCharArr.length; ++i) {
               if (line.indexOf(badCharArr[i]) >= 0) {
                  messageNumber = 0;
                  IMSException.getIMSException("Bad character found.", null, ErrorCode.BTCH_017, new String[]{String.valueOf(lineCounter)});
                  return isBadFile = true;
               }
            }
            // Only the first character of a line decides whether it opens or closes a block; other
            // lines pass through unchanged.
            if (line.charAt(0) == endChar) {
               if (!lookingForEOB) {
                  IMSException.getIMSException("Encountered unexpected end of block character.", null, ErrorCode.BTCH_019, new String[]{"end", String.valueOf(lineCounter), fileName});
                  return isBadFile = true;
               } else {
                  messageNumber++;
                  lookingForEOB = false;
               }
            } else if (line.charAt(0) == startChar) {
               if (lookingForEOB) {
                  IMSException.getIMSException("Encountered unexpected start of block character.", null, ErrorCode.BTCH_019, new String[]{"start", String.valueOf(lineCounter), fileName});
                  return isBadFile = true;
               } else {
                  lookingForEOB = true;
               }
            }
            line = in.readLine();
            // Reaching the end of input is accepted only when no block is left open.
            if (line == null) {
               if (lookingForEOB) {
                  IMSException.getIMSException("File ended unexpectedly.", null, ErrorCode.BTCH_025, new String[]{fileName});
                  return isBadFile = true;
               }
               break;
            }
         }
      }
      catch (Exception ioe) {
         IMSException.getIMSException(ioe, ioe.getMessage(), null, ErrorCode.BTCH_027, new String[]{fileName});
         return isBadFile = true;
      }
      finally {
         if (null != in) {
            try {
               in.close();
            }
            catch (java.io.IOException ioee) {
               IMSException.getIMSException(ioee, ioee.getMessage(), null, ErrorCode.BTCH_023, new String[]{fileName});
            }
         }
         // Recorded on every exit after the file was opened, including the failure returns inside
         // the try. saveFileInfo later writes it as a detail row.
         scanFileCompleteTime=DateTimeUtility.getCurrentTime();
      }

      return isBadFile;
   }
   
   public void getFileInfo(File f){
      this.fileName     = f.getName();
      this.fileSize     = f.length();
      this.lastModifiedTime = f.lastModified();
      this.siteId       = getSiteId(this.fileName);
   }

   /**
    * Takes the text after the first underscore up to the second, minus its last two characters.
    * For "HL7_60599_RAD.dat" the start is 4, the end is 9, and the result is "605". With fewer
    * than two underscores, or too short a segment, substring throws; the result is then null, and
    * detailInfo gets a message that saveFileInfo later stores.
    */
   public String getSiteId(String fileName){
      String siteId=null;
      try{
         int startIndex=fileName.indexOf("_")+1;
         int endIndex=fileName.indexOf("_",startIndex);
         siteId=fileName.substring(startIndex,endIndex-2);
      }catch(Exception e){
         this.detailInfo="Can't get siteId for the invalid FileName: "+fileName;
      }
      return siteId;
   }


   /**
    * Returns the connection already held if there is one. Otherwise it keeps asking the data
    * source named by dbConnStr until one is returned, logging each SQLException and retrying at
    * once, so the call does not return while the database is unreachable.
    */
   public Connection getConnection(){

      while(this.conn==null){
         try {
            this.conn = DataSourceManager.getInstance().getDataSource(this.dbConnStr).getConnection();
         }catch(SQLException e ){
            IMSException.getIMSException(e, e.getMessage(), null, ErrorCode.JDBC_007, null);
            if(conn!=null){
               try{
                  conn.close();                 
               }catch(SQLException ex ){
                  IMSException.getIMSException(ex, ex.getMessage(), null, ErrorCode.JDBC_009, null);
               }
               conn=null;
            }                  
         }
      }

      return conn;
   }

   /**
    * Expects scanFile to have run on the same file, since the message count, bad flag, begin date
    * and scan completion time come from its fields. It inserts and commits the summary row, then
    * adds a detail row for the scan completion time, one for badFileInfo if set and one for
    * detailInfo if set. All of these use the same connection, because insertDetail reuses the open
    * one.
    */
   public void saveFileInfo(File f, String interfaceName){
      this.fileName     = f.getName();
      this.fileSize     = f.length();
      this.lastModifiedTime = f.lastModified();
      this.siteId       = getSiteId(this.fileName);
      String receiveDate= DateTimeUtility.getISOTime(lastModifiedTime);
      String insertStmt    = "insert into " + SqlUtil.getSchemaFor("hl7_plus", ".") + "hl7_stats (file_name,site_id,file_size,received_date,num_of_msgs,process_begin_date,bad_file,interface_name,process_begin_time)" +
         " values (?,?,?,?,?,?,?,?,?)";
      this.conn=getConnection();
      try {
         PreparedStatement pstmt=conn.prepareStatement(insertStmt);

         pstmt.setString(1,fileName);
         pstmt.setString(2,siteId);
         pstmt.setLong(3,fileSize);
         pstmt.setString(4,receiveDate);
         pstmt.setInt(5,this.messageNumber);
         pstmt.setString(6,this.processBeginDate);
         // The bad flag is stored as 1 or 0.
         if(isBadFile){
            pstmt.setInt(7,1);    
         }else{
            pstmt.setInt(7,0);
         }

         pstmt.setString(8,interfaceName);
         long lBeginTime=DateTimeUtility.getMilliSecond(processBeginDate);
         pstmt.setLong(9,lBeginTime);
         pstmt.execute();

         this.conn.commit();
         pstmt.close();

         String completeTime="ScanFileCompleteTime is "+this.scanFileCompleteTime;
         insertDetail(completeTime,fileName);

         if(null!=badFileInfo && 0<badFileInfo.length()){
            insertDetail(badFileInfo, fileName);  
         }

         // detailInfo is cleared after it is stored, so a later save on this instance does not
         // write the same message again.
         if ( null != this.detailInfo && 0 < this.detailInfo.length()) {
            insertDetail(this.detailInfo, fileName);
            this.detailInfo = "";
         }
      }catch (SQLException sqle) {
         IMSException.getIMSException(sqle, sqle.getMessage(), null, ErrorCode.JDBC_013, new String[]{fileName});
      }
      if (null != this.conn) {
         try {
            conn.close();
         }
         catch (SQLException e) {
            IMSException.getIMSException(e, e.getMessage(), null, ErrorCode.JDBC_009, null);
         }
         conn = null;
      }
   }

   /**
    * Sets the end date and its millisecond form on the summary row whose file_name equals the
    * fileName field, so it belongs after saveFileInfo for the same file. If no row matches,
    * nothing changes and no error is logged.
    */
   public void addEndProcessTime(String endTime){

      long lEndTime=DateTimeUtility.getMilliSecond(endTime);
      this.conn=getConnection();
      try {

         PreparedStatement pstmt=conn.prepareStatement(updateStats);

         pstmt.setString(1,endTime);
         pstmt.setLong(2,lEndTime);
         pstmt.setString(3,fileName);
         pstmt.execute();
         this.conn.commit();
         pstmt.close();
      }catch (SQLException sqle) {
         IMSException.getIMSException(sqle, sqle.getMessage(), null, ErrorCode.JDBC_015, null);
      }

      if (null != this.conn) {
         try {
            conn.close();
         }
         catch (SQLException e) {
            IMSException.getIMSException(e, e.getMessage(), null, ErrorCode.JDBC_009, null);
         }
         conn = null;
      }            
   }

   /**
    * Takes the next value of stat_index_seq as the row key (0 if the query returns no row), stamps
    * the row with the current time in milliseconds and commits it. When called from saveFileInfo
    * it uses the connection already held and leaves closing to the caller; SQL errors propagate.
    */
   public void insertDetail(String detailData, String fName) throws SQLException{

      long currentTime = System.currentTimeMillis();
      int index = 0;

      Statement statement = null;
      ResultSet resultSet = null;
      PreparedStatement pstmt = null;

      this.conn=getConnection();

      statement = this.conn.createStatement();
      resultSet = statement.executeQuery(this.queryNextSeq);
      if(resultSet.next()){
         index = resultSet.getInt(1);
      }
      resultSet.close();
      statement.close();

      pstmt=conn.prepareStatement(insertStats);
      pstmt.setInt(1, index);
      pstmt.setLong(2,currentTime);
      pstmt.setString(3,detailData);
      pstmt.setString(4,fName);
      pstmt.executeUpdate();
      this.conn.commit();
      pstmt.close();
   }

   /**
    * Manual run: prepares support components and properties, then scans a fixed file with 0x0B as
    * block start and 0x1C as block end, saves its statistics and records an end time. A setup
    * failure is only printed, so the run continues.
    */
   public static void main(String[] args) {
      try {
         new SupportComponents("fhie_properties.xml","transformer", "tfmr_all_1");
         PropertyMgr.getInstance("app_node_key"); 
      }
      catch ( Exception e ) {
         e.printStackTrace();
         System.out.println("Error! Can not get System/SupportComponents ready!");
      }

      File file = new File("C:/fhie/projects/rundir/badchar/MyBadCharRad.dat");
      
      if ( file == null )
      {
         System.out.println("File is null");
         return;
      }
         
      HL7FileStatistics stat = new HL7FileStatistics("ixlavia.gov/dod0","NORMAL");
      stat.scanFile(file, 0x0B, 0x1C);     
      stat.saveFileInfo(file, "testInterface");
      String endTime = DateTimeUtility.getCurrentTime();
      stat.addEndProcessTime(endTime);

      System.out.println("Done!!!");

   }
}
