package gov.ixlavia.common.properties;

import org.w3c.dom.DOMException;

/**
 * This exception is thrown by the methods of PropertyMgr when it cannot find
 * an expected element or data from an existing properties file for some
 * reason. It can also mean that the PropertyMgr failed to instantiate because
 * the properties file name could not be found.
 */
public class PropertyParseException extends org.w3c.dom.DOMException {

	/**
	 * DOMException is a RuntimeException, so this can be thrown without being declared. The code
	 * defaults to INVALID_ACCESS_ERR.
	 */
	public PropertyParseException(String reason) {
		super(DOMException.INVALID_ACCESS_ERR, reason);
	}

	/**
	 * code is expected to be one of the DOMException constants, as PropertyMgr passes.
	 */
	public PropertyParseException(short code, String reason) {
		super(code, reason);
	}
}
