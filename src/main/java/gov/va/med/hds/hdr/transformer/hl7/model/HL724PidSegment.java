package gov.va.med.hds.hdr.transformer.hl7.model;

import gov.ixlavia.transformer.commonadapters.message.CXField;
import gov.ixlavia.transformer.commonadapters.message.Field;
import gov.ixlavia.transformer.commonadapters.message.RepeatingField;
import gov.va.med.hds.hdr.hl7.HL7MessageInfo;

import java.util.StringTokenizer;

/**
 * Version 2.4 PID segment with lookups over the patient identifier list in PID-3.
 */
public class HL724PidSegment extends HL7PidSegment {

	/**
	 * The 1-based index of the patient identifier list.
	 */
	private static final int IDX_PATIENT_IDENTIFIER_LIST = 3;

	/**
	 * The 1-base index of the ID in the CX field.
	 */
	private static final int CIDX_ID = 1;
	
	/**
	 * The 1-base index of the assigning authority in the CX field.
	 */
	private static final int CIDX_ASSIGNING_AUTHORITY = 4;

	/**
	 * The 1-base index of the identifier type code in the CX field.
	 */
	private static final int CIDX_IDENTIFIER_TYPE_CODE = 5;

	/**
	 * The 1-base index of the assigning facility.
	 */
	private static final int CIDX_ASSIGNING_FACILITY = 6;

	/**
	 * Component 8 of a CX repetition; any non-empty value excludes that repetition from getDomain
	 * and getDomainId.
	 */
	private static final int CIDX_EXPIRATION_DATE = 8;
	

	
	/**
	 * The 1-base universal ID sub component index.
	 */
	private static final int SCIDX_UNIVERSAL_ID = 2;
	
	/**
	 * Matched as a substring of the assigning authority, not by equality.
	 */
	private static final String AA_USSSA = "USSSA";

	/**
	 * Field types.
	 */
	private static final String[] PID_FIELD_TYPES = {"SI", "CX", "R-CX", "CX",
		"XPN", "XPN", "TS", "ST", "XPN", "CE", "XAD", "ST", "XTN", "XTN", "CE",
		"CE", "CE", "CX", "ST", "DLN", "CX", "CE", "ST", "ID","NM" , "CE", "CE","CE","TS", "ID","ID", "ST", "TS", "ST", "CE", "CE", "ST", "CE"};

	/**
	 * Public constructor for the HL7 24 PID segment.
	 * @param fields (HL7 message fields)
	 * @param messageInfo
	 */
	public HL724PidSegment(String[] fields, HL7MessageInfo messageInfo) {
		super(fields, messageInfo);
	}

	/**
	 * Gets the field types for this field.
	 */
	@Override
	public String[] getTypes() {
		return PID_FIELD_TYPES;
	}

	/**
	 * Gets the social security number from the patient id list.
	 * @return the social security number.
	 */
	public String getSSN() {
		String ssn = null;
		// PID-3 must have been parsed as a repeating field, or this cast throws
		// ClassCastException.
		RepeatingField pidList = (RepeatingField)getField(IDX_PATIENT_IDENTIFIER_LIST);
		
		if (pidList != null) {
			Field [] fields = pidList.getFields();
			CXField field = null;
			String aa = null;
			
			for (int i = 0; i < fields.length; i++) {
				field = (CXField)fields[i];
				aa = field.getComponent(CIDX_ASSIGNING_AUTHORITY);
				// The first repetition whose assigning authority contains USSSA wins; later ones
				// are ignored.
				if (aa != null && aa.indexOf(AA_USSSA) != -1) {
					ssn = field.getComponent(CIDX_ID);
					break;
				}
			}
		}
		return ssn;
	}

	
	/**
	 * Gets the domain representing the identifier type code in the list
	 * of patient identifier.
	 * 
	 * Returns null unless an identifier with the given type code and
	 * no expiration date is present.
	 * 
	 * @param identifierTypeCode the value from the identifier type code component.
	 * @return the domain within the list of ids associated with the identifier type code.
	 */
	public String getDomain(String identifierTypeCode) {
		String domain = null;
		
		// A null or empty code returns null without reading PID-3.
		if (identifierTypeCode != null && 0 < identifierTypeCode.length()) {
			RepeatingField pidList = (RepeatingField)getField(IDX_PATIENT_IDENTIFIER_LIST);

			if (pidList != null) {
				Field [] fields = pidList.getFields();
				CXField field = null;
				String itc = null;
				String expiration = null;

				for (int i = 0; i < fields.length; i++) {
					field = (CXField)fields[i];
					itc = field.getComponent(CIDX_IDENTIFIER_TYPE_CODE);
					expiration = field.getComponent(CIDX_EXPIRATION_DATE);

					// Verify the code matches the specified identifier type code *and*
					// there is no expiration date present.
					if (itc != null && itc.equals(identifierTypeCode)
						&& (expiration == null || 0 == expiration.length())) {
						domain = field.getComponent(CIDX_ASSIGNING_FACILITY);
						if (domain != null) {	// Extract universal id, if present.
							// Keeps at most the second subcomponent. With '&' as the separator,
							// "A&B&C" gives "B" and "A" gives "A". StringTokenizer drops empty
							// tokens, so "A&&C" gives "C" and "" stays "".
							StringTokenizer strTok = new StringTokenizer(domain, messageInfo.getSubcomponentSeparator());
							int iterationCount = 0;
							while(strTok.hasMoreTokens() && iterationCount < SCIDX_UNIVERSAL_ID)
							{
								iterationCount++;
								domain = strTok.nextToken();
							}
						}
						// Stops at the first matching repetition even if it has no assigning
						// facility, so null is returned.
						break;
					}
				}
			}
		}
		
		return domain;
	}	
	
	/**
	 * Gets the domain id representing the identifier type code in the list
	 * of patient identifier.
	 * 
	 * Returns null unless an identifier with the given type code and
	 * no expiration date is present.
	 * 
	 * @param identifierTypeCode
	 * @return the id within the list of ids associated with the identifier type code.
	 */
	public String getDomainId(String identifierTypeCode) {
		String domainId = null;

		if (identifierTypeCode != null && 0 < identifierTypeCode.length()) {
			RepeatingField pidList = (RepeatingField)getField(IDX_PATIENT_IDENTIFIER_LIST);

			if (pidList != null) {
				Field [] fields = pidList.getFields();
				CXField field = null;
				String itc = null;
				String expiration = null;

				for (int i = 0; i < fields.length; i++) {
					field = (CXField)fields[i];
					itc = field.getComponent(CIDX_IDENTIFIER_TYPE_CODE);
					expiration = field.getComponent(CIDX_EXPIRATION_DATE);

					// Verify the code matches the specified identifier type code *and* there is no expiration date present.
					if (itc != null && itc.equals(identifierTypeCode)
						&& (expiration == null || 0 == expiration.length())) {
						// Returns the ID component of the first unexpired repetition with the
						// matching type code.
						domainId = field.getComponent(CIDX_ID);
						break;
					}
				}
			}
		}

		return domainId;
		
	}
}
