/*
 * Finds and removes HL7 repository content that holds a fixed pair of characters, code 0 followed
 * by code 2. removeRowsContainingJunk reads the stored messages for the given facilities over a
 * direct Oracle JDBC connection and deletes each row that containsJunkChars flags. cleanFile
 * instead rewrites a text file line by line through cleanString. removeFileFromRepository reads a
 * message file and deletes the repository rows named by each message's facility id and message
 * control id. Each database method opens and closes its own connection and commits after every
 * single delete.
 */
package gov.ixlavia.transformer.hl7adapters.hl7repository;

import gov.va.med.hds.hdr.common.util.SqlUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.StringTokenizer;

import oracle.jdbc.driver.OracleDriver;

public class JunkCharacterCleaner {
	private static final String queryJunkTemplate =
		"select message,message_control_id,facility_id from {0}hl7_repository where facility_id in (";

	/**
	 * The schema prefix for hl7_plus is resolved once per instance and put in place of the
	 * template's {0}; the IN list is appended on each call.
	 */
	private final String queryJunk = MessageFormat.format( queryJunkTemplate, new Object[]{SqlUtil.getSchemaFor("hl7_plus", ".")} );

	public JunkCharacterCleaner() {
	}

	public void removeRowsContainingJunk( String dbUrl, String facilityIds[] ) throws Exception {
		System.out.println("dbUrl = " + dbUrl);
		Driver driver = new OracleDriver();
		DriverManager.registerDriver( driver );
		Connection conn = 
				DriverManager.getConnection ( dbUrl );
		try {
		// With auto-commit off, each delete below becomes durable only at its own commit, so rows
		// deleted before a later failure stay deleted.
		conn.setAutoCommit( false );
		System.out.println("connection established to " + dbUrl);

		StringBuffer selectStr = new StringBuffer( queryJunk );
		// Adds one placeholder per facility id, with commas after the first; three ids give in
		// (?,?,?), bound below in order as parameters 1 to 3.
		for ( int i = 0; i < facilityIds.length; i++ ) {
			selectStr.append( (0<i) ? ",?" : "?" );
		}
		selectStr.append( ")" );
		System.out.println( selectStr );

		PreparedStatement prepState =  
				conn.prepareStatement( selectStr.toString() );
		for ( int i = 0; i < facilityIds.length; i++ ) {
			prepState.setString( i+1, facilityIds[i] );
		}

		ResultSet rs = prepState.executeQuery();

		int count = 0;
		while( rs.next() ) {
			String facility = rs.getString( "FACILITY_ID" );
			System.out.println("facility_id = " + facility);
			String controlId = rs.getString( "MESSAGE_CONTROL_ID" );
			System.out.println("message_control_id = " + controlId);

			Clob clob = rs.getClob("MESSAGE");
			// Reads the whole CLOB into one string; CLOB positions start at 1, so this covers
			// characters 1 through length.
			String msg = clob.getSubString ( 1, (int)clob.length() );

			boolean containsJunk = containsJunkChars( msg );
			if( containsJunk ) {
				// The match is on message control id and facility id together, so every row
				// sharing that pair is deleted, not only the row just scanned.
				String delStr = 
						"delete from " + SqlUtil.getSchemaFor("hl7_plus", ".") + "hl7_repository where message_control_id=? and facility_id=?";
				PreparedStatement delState =  
						conn.prepareStatement( delStr );
				delState.setString( 1, controlId );
				delState.setString( 2, facility );
				delState.executeUpdate();
				delState.close();
				conn.commit();

				count += 1;
				System.out.println( count + " rows deleted from hl7_repository table" );
			}
		}

		// close all
		rs.close();
		prepState.close();
		} finally {
			conn.close();
		}

		System.out.println("Done cleaning junk characters out of repository for facilities:");
		for ( int p = 0; p < facilityIds.length; p++ ) {
			System.out.println(facilityIds[p]);
		}
	}

	/**
	 * Returns true only when char 0 is immediately followed by char 2 somewhere in msg; either
	 * char alone does not match, and a null msg throws NullPointerException.
	 */
	public boolean containsJunkChars( String msg ) {
		boolean result = false;

		char[] junkChars = new char[2];
		junkChars[0] = 0;
		junkChars[1] = 2;
		String badStr = new String( junkChars );
		int index = msg.indexOf( badStr );

		if ( index != -1 ) {
			result = true;
		}

		return result;
	}


	/**
	 * Writes a copy named by inserting _clean before the second dot-separated token, so data.txt
	 * becomes data_clean.txt; only the first two tokens are kept, so a.b.c gives a_clean.b, and a
	 * name with no dot throws NoSuchElementException.
	 */
	public void cleanFile( String fileName ) throws Exception {
		StringTokenizer strTok =
			new StringTokenizer( fileName, "." );
    String cleanFileName = strTok.nextToken() + "_clean." + strTok.nextToken();
    System.out.println("cleanFileName = " + cleanFileName);

    PrintStream out =
    	new PrintStream( new FileOutputStream( cleanFileName ) );
    try {

    FileInputStream fin =
    	new FileInputStream( fileName );
    
    try {
    // Decodes with the platform default charset; each line is written back with println, so line
    // endings follow the platform.
    BufferedReader myInput = new BufferedReader( new InputStreamReader( fin ) );
    
    String thisLine;
    
    while ( (thisLine = myInput.readLine()) != null )   {
    	thisLine = cleanString( thisLine );
    	out.println( thisLine );
    }
    } finally {
    	fin.close();
    }
    } finally {
    	out.close();
    }
	}

	/**
	 * Removes only the first 0-then-2 pair: for ab + pair + cd the index is 2 and the result is
	 * abcd, while a second pair later in the line is kept; a line without the pair comes back
	 * unchanged.
	 */
	public String cleanString( String badString ) {
		String retString = badString;
		
		char[] junkChars = new char[2];
		junkChars[0] = 0;
		junkChars[1] = 2;
		String badChars = new String( junkChars );
		int index = badString.indexOf( badChars );

		if ( index != -1 ) {
			retString = 
				badString.substring( 0, index ) +
						badString.substring( index+2, badString.length() );
		}
		
		return retString;
	}
	
	
	/**
	 * This function takes in a .txt file
	 * in which each hl7 message starts with character 11 decimal
	 * (Start of Block character), reads the facility id and the
	 * message control id from the line holding that character and
	 * deletes the matching rows from the hl7_repository table.
	 * 
	 * @param fileName
	 * @param dbUrl
	 * @throws Exception
	 */
	public void removeFileFromRepository( String fileName, String dbUrl ) throws Exception {
    FileInputStream fin =
    	new FileInputStream( fileName );
    try {
    BufferedReader buffy = new BufferedReader( new InputStreamReader( fin ) );
    String thisLine;

		System.out.println("dbUrl = " + dbUrl);
		Driver driver = new OracleDriver();
		DriverManager.registerDriver( driver );
		Connection conn = 
				DriverManager.getConnection ( dbUrl );
		try {
		conn.setAutoCommit( false );
		System.out.println("connection established to " + dbUrl);

		int count = 0;
		char[] startOfBlockChar = new char[1];
		startOfBlockChar[0] = 11;
		String startOfBlockStr = new String( startOfBlockChar );
		
		while ( (thisLine = buffy.readLine()) != null ) {
			// A line counts as a message start if char 11 occurs anywhere in it, but the next step
			// drops only the first character, so the marker is expected at position 0.
			if ( thisLine.indexOf( startOfBlockStr ) != -1 ) {
				// found a new message
				
				thisLine = thisLine.substring( 1, thisLine.length() );
				// Starts as a char other than ^ so that a leading ^ gets no space before it.
				char lastChar = 'x';
				String tokenizableLine = "";
				
				// Rebuilds the line one char at a time; for example A^^B becomes A^ ^B, so the
				// empty field yields the token " " instead of being skipped.
				for ( int j = 0; j < thisLine.length(); j++ ) {
					char currentChar = thisLine.charAt( j );

					// put a space between adjacent separators so StringTokenizer keeps empty fields
					if ( currentChar == '^' && lastChar == '^' ) {
						tokenizableLine = tokenizableLine + " ";
					}
				
					tokenizableLine = tokenizableLine + currentChar;
					lastChar = currentChar;					
				}
				
				// the 4th token is the facility id, the 10th the message control id
				StringTokenizer mshTok = new StringTokenizer( tokenizableLine, "^" );
				String facilityId = "";
				String messageControlId = "";
				// If the line has fewer tokens than these loops need, nextToken throws
				// NoSuchElementException and the run stops, with deletes for earlier messages
				// already committed.
				for ( int i = 0; i < 4; i++ ) {
				  facilityId = mshTok.nextToken();
				}
				for ( int i = 0; i < 6; i++ ) {
					messageControlId = mshTok.nextToken();
				}
				System.out.println( "facilityId = " + facilityId );
				System.out.println( "messageControlId = " + messageControlId );				
				
				String delStr = 
					"delete from " + SqlUtil.getSchemaFor("hl7_plus", ".") + "hl7_repository where message_control_id=? and facility_id=?";
				System.out.println( delStr );
				PreparedStatement delState =  
					conn.prepareStatement( delStr );
				delState.setString( 1, messageControlId );
				delState.setString( 2, facilityId );
				delState.executeUpdate();
				delState.close();
				// Commits once per message, so each removal is durable before the next line is
				// read.
				conn.commit();

				count++;
				System.out.println( count + " rows have been removed from the hl7_repository table" );								
			}
		}
		 
		System.out.println( "All messages from file " + fileName + " have been removed from the hl7_repository table" );
		} finally {
			conn.close();
		}
    } finally {
    	fin.close();
    }
	}
}
