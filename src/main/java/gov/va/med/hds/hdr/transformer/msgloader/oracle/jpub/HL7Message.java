/*
 * Maps the Oracle object type IMS_HL7_MESSAGE_TYPE, whose one attribute is a CLOB, to a Java
 * object. A shared instance built without a struct serves as the factory: create wraps an incoming
 * STRUCT in a MutableStruct and returns a new HL7Message. getHl7Message and setHl7Message read and
 * write attribute 0, and toDatum turns the struct back into an Oracle value under _SQL_NAME. The
 * struct is transient, so after deserialization readObject leaves an instance holding an empty
 * struct with no CLOB value.
 */
package gov.va.med.hds.hdr.transformer.msgloader.oracle.jpub;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleTypes;
import oracle.jdbc.driver.OracleConnection;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.CLOB;
import oracle.sql.CustomDatum;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

/**
 * CREATE OR REPLACE TYPE "IMS_HL7_MESSAGE_TYPE" as OBJECT ( 
 * hl7_message      	CLOB
 * )
 * /
 * 
 * This class supports Oracle custom payload.
 * As this class was created using the JPub tool, any modifications
 * made directly to it will be overwritten.
 * 
 * @see java.io.Serializable
 * @see oracle.sql.CustomDatum
 * @see oracle.sql.ORADataFactory
 * @see oracle.sql.ORAData
 */
public class HL7Message implements ORAData, ORADataFactory, CustomDatum, Serializable
{
  public static final String _SQL_NAME = "IMS_HL7_MESSAGE_TYPE";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;    

  protected transient MutableStruct _struct;

  /**
   * One entry per attribute; position 0 is the CLOB that the getter and setter use.
   */
  private static int[] _sqlType = 
  { 
    Types.CLOB 
  };
  /**
   * Its single slot stays null, so no nested factory is passed for the CLOB attribute.
   */
  private static ORADataFactory[] _factory = new ORADataFactory[1];
   
	public static ORADataFactory getORADataFactory() 
  { 
    return _HL7MessageFactory; 
  }
  /**
   * Built with init false, so this factory instance has no struct, and calling getHl7Message on it
   * would throw NullPointerException.
   */
  protected static final HL7Message _HL7MessageFactory = new HL7Message(false);
  
  /**
   * @param init whether to create an empty struct
   */
  protected HL7Message(boolean init)
  {
  	// Only instances that will hold data get a one-slot struct; factory instances and those filled
  	// by create leave it for later.
  	if(init) _struct = new MutableStruct(new Object[1], _sqlType, _factory);
  }
  public HL7Message() { this(true); }
  /**
   * @param hl7_message
   * @throws java.sql.SQLException
   */
  public HL7Message(CLOB hl7_message) throws SQLException
  {
    this(true);
    setHl7Message(hl7_message);
  }

  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  {
    return _struct.toDatum(c, _SQL_NAME);
  }

  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException 
  { 
    return create(null, d, sqlType); 
  }
  protected ORAData create(HL7Message o, Datum d, int sqlType) 
    throws SQLException 
  {
    // A null database value maps to a null object, not to an empty HL7Message.
    if (d == null) return null;
    if (o == null) o = new HL7Message(false);
    // The datum must be a STRUCT, or this cast throws ClassCastException.
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }

  public void restoreConnection(Connection conn) throws SQLException { }

  private void writeObject(java.io.ObjectOutputStream oos) throws IOException, SQLException {
  	oos.defaultWriteObject();
  }
  private void readObject(java.io.ObjectInputStream ois)
  	throws IOException, ClassNotFoundException, SQLException {
  	ois.defaultReadObject();
  	Object[] o = new Object[1];
  	// Gives the deserialized object a usable but empty struct, because the transient field was not
  	// written out.
  	_struct = new MutableStruct(o, _sqlType, _factory);
  }
	public CLOB getHl7Message() throws SQLException
  {
  	// Attribute 0 is cast to CLOB to match the single Types.CLOB entry in _sqlType.
  	return (CLOB)_struct.getOracleAttribute(0);
  }

	public void setHl7Message(CLOB _hl7_message) throws SQLException
  {
  	_struct.setOracleAttribute(0, _hl7_message);
  }
  /* (non-Javadoc)
   * @see oracle.sql.CustomDatum#toDatum(oracle.jdbc.driver.OracleConnection)
   */
  public Datum toDatum(OracleConnection oracleConnection) throws SQLException {
      // This overload delegates to the Connection overload, so both produce the same datum.
      return toDatum((Connection)oracleConnection);
  }
}
