package gov.va.med.hds.hdr.transformer.msgloader.oracle.jpub;

import java.sql.SQLException;

import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.Datum;

/**
 * A factory for Oracle custom datum. Creates an HL7Message object from
 * passed Oracle datum data.
 * 
 * @see oracle.sql.CustomDatumFactory
 */
public class HL7MessageCustomDatumFactory implements CustomDatumFactory
{

	/* 
	 * Constructor used only by the getInstance static factory method.
	 */
	private HL7MessageCustomDatumFactory()
	{
	}
	
	/**
	 * Factory method which returns an instance of this 
	 * CustomDatumFactory.
	 * 
	 * @return an instance of this CustomDatumFactory
	 */
	public static CustomDatumFactory getInstance()
	{
		// Returns a new instance on every call. It holds no state and delegates to the shared
		// HL7Message factory.
		return new HL7MessageCustomDatumFactory();
	}
	
	/**
	 * Returns a CustomDatum instance for the passed Datum and data type.
	 * 
	 * @param	datum	datum object containing Oracle Custom Payload data
	 * @param	type	The type of the datum.
	 * @return			CustomDatum instance containing Oracle Custom Payload data
	 */
	/*
	 * (non-Javadoc)
	 * @see oracle.sql.CustomDatumFactory#create(oracle.sql.Datum, int)
	 */
	public CustomDatum create(Datum datum, int type) throws SQLException
	{
		// The cast holds because HL7Message implements both ORAData and CustomDatum. A null datum
		// returns null.
		return (CustomDatum) HL7Message.getORADataFactory().create(datum, type);
	}

}
