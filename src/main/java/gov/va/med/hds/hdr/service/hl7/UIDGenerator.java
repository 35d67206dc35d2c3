/*
 * Generates identifiers from a parameter and decodes a value back out of an identifier.
 */
package gov.va.med.hds.hdr.service.hl7;

public interface UIDGenerator {
	
	public String generate(Object param);
	
	public Object decode(String uid);
}
