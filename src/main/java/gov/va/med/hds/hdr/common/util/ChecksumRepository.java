/*
 * Fills in the checksum column of HL7 repository rows that lack one, working in batches. main
 * builds the repository from a named data source and repeatedly calls query for up to 10000 rows
 * with a null checksum. Each batch goes to updateChecksum, which computes each message's checksum
 * through HL7Checksum and updates the row, then commits the batch. When a query finds no rows,
 * finish commits and closes. An update that hits a unique-key violation is written to
 * checksum.duplicates and skipped.
 */
package gov.va.med.hds.hdr.common.util;

import gov.ixlavia.transformer.systemcontrol.SupportComponents;
import gov.va.med.hds.hdr.common.datasource.DataSourceManager;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.security.NoSuchAlgorithmException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChecksumRepository
{
   /**
    * Two connections are used: select_rep reads the batch while update_rep, with autocommit off,
    * holds the updates until each batch commits.
    */
   private Connection select_rep;
   private Connection update_rep;
   private Statement stmt;
   private PreparedStatement updt;
   private BufferedWriter bw;
   /**
    * Set by query and read by updateChecksum to time each batch.
    */
   private long start;
   private String schemaHL7_PLUS;
   /**
    * Selects at most 10000 rows (rownum<10001) still lacking a checksum. Rows updated and
    * committed drop out of later queries, so each query picks new rows. {0} becomes the schema
    * prefix.
    */
   private static final String readRepTemplate =
      "select /*+ parallel (hl7_repository 8) */ " +
      " local_pid,pid_domain,message_ty,clinical_id,message,checksum" +
      " from {0}hl7_repository" +
      " where checksum is null" +
      " and rownum<10001";
   private final String readRep;
   private static final String updateTemplate =
      "update {0}hl7_repository set checksum=? where" +
      " local_pid=? and pid_domain=? and message_ty=? and clinical_id=?";
   private final String update;

   /**
    * Adapts the current result-set row to MessageMetaData so HL7Checksum can read the message and
    * its key columns.
    */
   private class ResultSetMetaData implements MessageMetaData
   {
      private StringBuffer    msg = new StringBuffer ();
      private String          local_id;
      private String          pid_domain;
      private String          message_ty;
      private String          clinical_id;
      private String          checksum;

      public ResultSetMetaData ()
      {
      }

      /**
       * Reads the row rs is already positioned on. msg is cleared first, so the message never
       * carries over from an earlier row.
       */
      public void setResultSet (ResultSet rs) throws SQLException, IOException
      {
         msg.setLength (0);
         Clob clob = rs.getClob ("message");
         Reader clobReader = clob.getCharacterStream ();
         char[] chars = new char[2048];
         int len;

         // Reads the message in 2048-character chunks. The loop ends at the end of the stream.
         do
         {
            len = clobReader.read (chars);

            // Skips the final -1 so it is never passed to append as a length.
            if (0 < len)
            {
               msg.append (chars, 0, len);
            }
         }
         while (-1 != len);

         try
         {
            local_id     = rs.getString ("local_pid");
            pid_domain   = rs.getString ("pid_domain");
            message_ty   = rs.getString ("message_ty");
            clinical_id  = rs.getString ("clinical_id");
            checksum     = rs.getString ("checksum");
         }
         catch (SQLException e)
         {
            // The error is printed and not rethrown, so the key fields of a new instance can stay
            // null.
            e.printStackTrace ();
         }
      }

      public String getChecksum ()
      {
         return (checksum);
      }

      public String getLocalId ()
      {
         return (local_id);
      }

      public String getPidDomain ()
      {
         return (pid_domain);
      }

      public String getSendingApplication ()
      {
         // This and the other columns not in the query are reported as empty strings.
         return ("");
      }

      public String getFacilityId ()
      {
         return ("");
      }

      public String getMessageDateTime ()
      {
         return ("");
      }

      public String getVersion ()
      {
         return ("");
      }

      public String getMessageControlId ()
      {
         return ("");
      }

      public String getMessageType ()
      {
         return (message_ty);
      }

      public String getClinicalId ()
      {
         return (clinical_id);
      }

      public String getClinicallyRelevantDate ()
      {
         return ("");
      }

      public String getMessage ()
      {
         return (msg.toString ());
      }
   }

   /**
    * Both connections come from the same data source. The SQL is built once with the schema
    * prefix. checksum.duplicates is created in the working directory, and any existing file is
    * overwritten.
    */
   public ChecksumRepository (String datasource) throws SQLException, IOException
   {
      select_rep = DataSourceManager.getInstance ().getDataSource (datasource).getConnection ();
      update_rep = DataSourceManager.getInstance ().getDataSource (datasource).getConnection ();
      update_rep.setAutoCommit (false);    // explicit commits and rollbacks.
      schemaHL7_PLUS = SqlUtil.getSchemaFor ("hl7_plus",".");
      readRep = MessageFormat.format (readRepTemplate, schemaHL7_PLUS);
      update = MessageFormat.format (updateTemplate, schemaHL7_PLUS);
      updt = update_rep.prepareStatement (update);
      stmt = select_rep.createStatement ();
      bw = new BufferedWriter (new FileWriter ("checksum.duplicates"));
   }

   /**
    * Returns the result set already on its first row, or null when no rows remain; that null ends
    * main's loop.
    */
   public ResultSet query () throws SQLException
   {
      start = System.currentTimeMillis ();

      ResultSet rs = stmt.executeQuery (readRep);

      if (rs.next ())
      {
         return (rs);
      }

      return (null);
   }

   /**
    * Commits or rolls back both connections, then closes the statements and connections even if
    * the commit or rollback throws.
    */
   public void finish (boolean commit) throws SQLException
   {
      try
      {
         if (commit)
         {
            update_rep.commit ();
            select_rep.commit ();
         }
         else
         {
            update_rep.rollback ();
            select_rep.rollback ();
         }
      }
      finally
      {
         if (null != stmt) stmt.close ();
         if (null != updt) updt.close ();
         update_rep.close ();
         select_rep.close ();
      }
   }

   /**
    * Requires rs to be on its first row, as query returns it, which is why a do-while is used.
    */
   public void updateChecksum (ResultSet rs) throws NoSuchAlgorithmException, SQLException, IOException
   {
      int count = 0;
      ArrayList<String> list = new ArrayList<String> ();

      do
      {
         ResultSetMetaData mmd = new ResultSetMetaData ();
         mmd.setResultSet (rs);
         // The checksum covers the message text together with its metadata.
         updt.setString (1, HL7Checksum.toString (HL7Checksum.checkSumHL7 (mmd.getMessage(),mmd)));
         updt.setString (2,mmd.getLocalId ());
         updt.setString (3,mmd.getPidDomain ());
         updt.setString (4,mmd.getMessageType ());
         updt.setString (5,mmd.getClinicalId ());

         try
         {
            updt.executeUpdate ();
         }
         catch (SQLException e)
         {
            // error code 1 (Oracle) or SQLState 23505 (the H2 stand-in) is a unique constraint
            // violation: log the duplicate and skip it
            if (1 == e.getErrorCode () || "23505".equals (e.getSQLState ()))
            {
               bw.write (mmd.getClinicalId () + ":\n\t" + mmd.getMessage () + "\n\n");
               bw.flush ();
               // Cancels the increment below so duplicates are not counted. Example: 10000 rows
               // with 3 duplicates prints 9997.
               count--;
            }
            else
            {
               throw (e);
            }
         }

         count++;
         mmd = null;
      }
      while (rs.next ());

      rs.close ();
      // One commit per batch, so the next query no longer sees these rows as lacking a checksum.
      update_rep.commit ();
      long stop = System.currentTimeMillis ();
      System.out.println (count + " rows updated (" + (stop - start) + "ms).");

      // If every row in the batch was a duplicate, none gained a checksum and the next query could
      // select them again. System.exit ends the run here without going through main's finish or
      // finally block.
      if (0 == count)
      {
         System.out.println ("There seem to be some duplicates here.  Check the file 'bin/checksum.duplicates'\nExiting the process...");
         System.exit (-1);
      }
   }

   /**
    * args[0] names the data source.
    */
   public static void main (String[] args)
   {
      ChecksumRepository csr = null;
      ResultSet rs = null;
      long start = 0, stop = 0;

      try
      {
         System.out.println ("Initializing stuff...");
         SupportComponents supportComponents = new SupportComponents ();
         System.out.println ("Starting to process: " + (new Date ()).toString ());
         csr = new ChecksumRepository (args[0]);
         start = System.currentTimeMillis ();

         while (null != (rs = csr.query ()))
         {
            csr.updateChecksum (rs);
         }

         csr.finish (true);
      }
      catch (Exception e)
      {
         e.printStackTrace ();

         // Rolls back only the current batch; batches already committed in updateChecksum stay
         // committed.
         try
         {
            if (null != csr)
            {
               csr.finish (false);
            }
         }
         catch (SQLException e1)
         {
            e1.printStackTrace ();
         }
      }
      finally
      {
         stop = System.currentTimeMillis ();
         System.out.println ("Completed: " + (new Date (stop)).toString ());
         // If construction failed, start is still 0, so this prints the current time in epoch
         // milliseconds.
         System.out.println ("Total time: " + (stop - start));
      }
   }
}
