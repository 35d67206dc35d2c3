package gov.va.med.hds.hdr.common.util;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.common.util.DateTimeUtility;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

public class SqlUtil
{
	public static final String SCHEMA_HL7_PLUS = "hl7_plus";
	public static final String SCHEMA_MPI = "mpi";
	public static final String SCHEMA_LOG_PLUS = "log_plus";
	public static final String SCHEMA_HDR = "hdr";
	public static final String SCHEMA_IMS = "ims";
	public static final String SCHEMA_COMMON = "common";
	public static final String SCHEMA_LAB = "lab";
	public static final String SCHEMA_CACHE_PLUS = "cache_plus";
	/**
	 * Fifty markers and 49 commas, 99 characters in all. Fifty is the most fillParams can return.
	 */
	private static final StringBuffer params = new StringBuffer("?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
	private static final Properties schemas = new Properties();

	static
	{
		PropertyMgr pm = PropertyMgr.getInstance();
		PropertyElement[] schemaProperties = pm.getProperties("schemas/schema");
		
		if (null != schemaProperties && 0 < schemaProperties.length)
		{
			for (PropertyElement schemaProperty : schemaProperties)
			{
				// Names and schemas are trimmed and lowercased, and lookups lowercase the key, so
				// names match regardless of case.
				schemas.put(schemaProperty.getAttribute("name").trim().toLowerCase(), schemaProperty.getAttribute("schema").trim().toLowerCase());
			}
		}
	}
	
	/**
	 * getSchemaFor method returns a string in the format
	 * &lt;schema_name&gt;.
	 * This will optionally be prepended to table names in
	 * SQL statements if the accessing database account does
	 * not have the correct default schema.
	 * e.g. to access hl7_plus tables, select *
	 * from hl7_plus.hl7_repository.  If your applications default SQL
	 * schema is the hl7_plus schema you can just select * from hl7_repository
	 * end leave the return value as "".
	 * e.g. select * from <returnvalue>patient where 
	 * @param schemaName - logical schema name
	 * @return - the lower case value of the SQL schema
	 * or an empty string
	 */
	public static final String getSchemaFor(String schemaName)
	{
		// A null name throws NullPointerException.
		return schemas.getProperty(schemaName.toLowerCase(), "");
	}

	/**
	 * getSchemaFor method returns a string in the format
	 * &lt;schema_name.&gt;
	 * @param schemaName - name of the schema
	 * @param delimiter - identifier value delimited
	 * @return - lower case value of the SQL schema
	 * suitable to be prepended to a SQL object name.
	 */
	public static final String getSchemaFor(String schemaName, String delimiter)
	{
		String schema = schemas.getProperty(schemaName.toLowerCase(), "");
		// The delimiter is added only when a schema is mapped, so an unmapped name leaves table
		// names bare.
		return 0 < schema.length() ? schema + delimiter : schema;
	}
	
	/**
	 * fillParams method builds an string of question marks
	 * delimited by commas to support jdbc prepared statements.
	 * Example: To create a prepared statement having three parameters
	 * call the method with the argument 3.  When the method has finished
	 * executing it will return: "?,?,?"
	 * If more parameters are requested than are available, the whole
	 * string of question marks is returned.
	 * @param length - the number of parameters
	 * @return String - string of question marks and commas
	 * to satisfy the number of parameters passed.
	 */
	public static final String fillParams(int length) {
		// Takes the last 2n-1 characters. For n=3, start is 99-5=94, giving "?,?,?". At n=50 start
		// is 0, and above that negative, so 50 markers are returned. At n=0 start is 100, past the
		// end, and substring throws StringIndexOutOfBoundsException.
		int start = params.length() - (length + (length - 1));
		return 0 < start ? params.substring(start) : params.toString();
	}

	/**
	 * setPreparedStatmentString method is a helper method that will check a string
	 * value and set it properly in a prepared statement.  If the value is null
	 * it will use the jdbc method to set the parameter to null, otherwise it
	 * will call the setString() method of PrepareStatement.
	 * 
	 * @param pstmt
	 * @param index
	 * @param value
	 */
	public static void setPreparedStatmentString(PreparedStatement pstmt, int index, String value) 
	throws SQLException {
		// An empty string is bound as-is, not as null.
		if (value != null) {
			pstmt.setString(index, value); 
		}
		else {
			pstmt.setNull(index, Types.VARCHAR); 
		}
	}

	/**
	 * setPreparedStatementTimestamp method is a helper method that will check a string
	 * value formatted as an ISO 8601 date time and set it properly in a prepared 
	 * statement.  If the value is null or 0
	 * length it will use the jdbc method to set the parameter to null, otherwise it
	 * will call the setTimestamp() method of PrepareStatement with a GMT calendar.
	 * 
	 * @param pstmt
	 * @param index
	 * @param isoFormattedDate
	 */
	public static void setPreparedStatementTimestamp(PreparedStatement pstmt, int index, String isoFormattedDate) 
	throws SQLException {
		if (isoFormattedDate != null && isoFormattedDate.length() != 0) {
			Timestamp clinicalDate = new Timestamp(DateTimeUtility.getMilliSecond(isoFormattedDate));
			// The GMT calendar makes the driver store the value in GMT rather than the JVM's
			// default zone.
			pstmt.setTimestamp(index, clinicalDate, Calendar.getInstance(TimeZone.getTimeZone("GMT")));
		}
		else {
			pstmt.setNull(index, Types.TIMESTAMP); 
		}
	}

	public static void main(String args[]) {
		String[] messageType = {"AAAA", "BBBB", "CCCC"};
		String[] pids = {"1234", "4567"};
		StringBuffer sb = new StringBuffer("select  latest_clinical_date, record_number, message, message_ty from pdts_repository where  active='Y' and local_pid in (");

		sb.append(SqlUtil.fillParams(pids.length));
		sb.append(") and message_insertion_time>=? and message_insertion_time<?");

		if (messageType != null) {
			sb.append(" and message_type in (" + SqlUtil.fillParams(messageType.length) + ")");
		}

		int iterations = 5000000;

		long startA = System.currentTimeMillis();
		for (int i=0; i<iterations; i++) {
			SqlUtil.fillParams((i%50)+1);
		}
		long oElapsed = System.currentTimeMillis() - startA;
		System.out.println("fillParamsS Overall elapsed: " + oElapsed);
		// Integer division in milliseconds: this prints 0 unless the run takes 5,000,000 ms or
		// more.
		System.out.println("fillParamsS Overall average: " + oElapsed/iterations);
	}
}
