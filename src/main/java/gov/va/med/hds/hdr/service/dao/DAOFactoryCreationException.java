/*
 * Checked service error raised when a DAO factory cannot be created; it carries the underlying
 * cause.
 */
package gov.va.med.hds.hdr.service.dao;

import gov.va.med.hds.hdr.service.ServiceException;

public class DAOFactoryCreationException extends ServiceException     {

	public DAOFactoryCreationException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
