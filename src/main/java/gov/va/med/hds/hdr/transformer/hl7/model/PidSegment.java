package gov.va.med.hds.hdr.transformer.hl7.model;

/**
 * Interface for retrieving the contents of HL7 PID Segments.
 * <p>
 * A PID Segment object may be created from a PID Segment string using the
 * {@link PidSegmentFactory}. The PID segment object allows components of the
 * segment to be easily retrieved once the segment is parsed from the HL7
 * string.
 * <p>
 * Component retrieval methods for the PID segment object are defined here.
 * Those methods do not return raw segment values. Domain mapping strategies
 * have been applied to those methods.
 *
 */
public interface PidSegment {

	/** Identifier type code for a national identifier. */
	public static final String NATIONAL_INDICATOR = "NI";

	/** Identifier type code for a local identifier. */
	public static final String LOCAL_INDICATOR = "PI";

	/**
	 * Return the patient SSN.
	 * Note: The value returned <em>does not</em> have any ^, f_, or p_
	 * characters.
	 */
	public String getSSN();
	
	/**
	 * Return the patient first name.
	 */
	public String getFirstName();

	/**
	 * Return the patient middle name.
	 */
	public String getMiddleName();
	
	/**
	 * Return the patient last name.
	 */
	public String getLastName();
	
	/**
	 * Return the patient suffix.
	 */
	public String getSuffix();
	
	/**
	 * Return the DOB (yyyyMMdd).
	 */
	public String getDateOfBirth();
	
	/**
	 * Return the patient identifier for the specified domain.
	 */
	public String getDomain(String domain);
	
	/**
	 * Return the **site-scoped** ICN for the specified domain.
	 */
	public String getDomainId(String domain);
	
}
