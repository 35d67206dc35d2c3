package gov.va.med.hds.hdr.transformer.msgloader.oracle.jpub;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jdbc.driver.OracleConnection;
import oracle.sql.CustomDatum;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.REF;

/**
 * HL7MessageRef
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
public class HL7MessageRef implements ORAData, ORADataFactory, CustomDatum, Serializable
{
  /* type name */
  public static final String _SQL_BASETYPE = "IMS.IMS_HL7_MESSAGE_TYPE";
  /* type code */
  public static final int _SQL_TYPECODE = OracleTypes.REF;     

  /* REF of base type */
  REF _ref;
	public static ORADataFactory getORADataFactory() 
  { 
    return _HL7MessageRefFactory; 
  }
  /* constant ORADataFactory instance */
  private static final HL7MessageRef _HL7MessageRefFactory = new HL7MessageRef();
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException 
  { 
    // Returns the wrapped REF. The connection argument is not used.
    return _ref; 
  }

  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException 
  { 
    if (d == null) return null;
    HL7MessageRef r = new HL7MessageRef();
    // d must be a REF, or the cast throws.
    r._ref = (REF) d;
    return r;
  }

  public void restoreConnection(Connection conn) throws SQLException 
  {
    _ref.setPhysicalConnectionOf(conn);
  }

  /* Ref-specific methods */
  public static HL7MessageRef cast(ORAData o) throws SQLException 
  {
    if (o == null) 
      return null;
    
    try
    {
    	// Calls toDatum with a null connection, so o must produce its datum without one, as
    	// HL7MessageRef does.
    	return (HL7MessageRef) getORADataFactory().create(o.toDatum(null), OracleTypes.REF);
    }
    catch(Exception exn) 
    {
		// Any failure, including a datum that is not a REF, is reported as SQLException.
		throw new SQLException("Unable to convert "+o.getClass().getName()+" to HL7MessageRef: "+exn.toString());
    }
      
  }

  /**
   * getValue
   * 
   * @return HL7Message
   * @throws java.sql.SQLException
   */
  public HL7Message getValue() throws SQLException
  {
    // Dereferences the REF to fetch the object's STRUCT. HL7Message.create ignores the sqlType
    // argument.
    return (HL7Message)HL7Message.getORADataFactory().create(_ref.getSTRUCT(), OracleTypes.REF);
  }
  public void setValue(HL7Message c) throws SQLException
  {
    // Writes through the REF using the REF's own connection.
    _ref.setValue(c.toDatum((Connection)_ref.getJavaSqlConnection()));
  }
  /* (non-Javadoc)
   * @see oracle.sql.CustomDatum#toDatum(oracle.jdbc.driver.OracleConnection)
   */
  public Datum toDatum(OracleConnection oracleConnection) throws SQLException {
      return toDatum((Connection)oracleConnection);
  }

}
