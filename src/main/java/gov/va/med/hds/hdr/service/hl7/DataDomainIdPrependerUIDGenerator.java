package gov.va.med.hds.hdr.service.hl7;

import java.rmi.server.UID;

/**
 * This UID generator creates a new UID (using the JDK UID class) and prepends
 * the domain ID of the originating data domain. The domain id is separated from
 * the uid with a colon.
 */
public class DataDomainIdPrependerUIDGenerator implements UIDGenerator {

	/**
	 * Builds "<param>:<uid>". A null param throws NullPointerException.
	 */
	@Override
	public String generate(Object param) {
		UID uid = new UID();
		return new StringBuffer(param.toString()).append(":").append(uid.toString()).toString();
	}
	
	/**
	 * Returns the text before the first colon, so a domain id that itself contains a colon comes
	 * back cut short.
	 */
	@Override
	public Object decode(String uid) {
		return uid.split(":")[0];
	}
}
