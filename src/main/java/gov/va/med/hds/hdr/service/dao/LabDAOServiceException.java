/*
 * Service exception for laboratory DAO failures; the constructors given no message use a fixed
 * default text, with or without a cause.
 */
package gov.va.med.hds.hdr.service.dao;

import gov.va.med.hds.hdr.service.ServiceException;

public class LabDAOServiceException extends ServiceException
{
	private static final String DEFAULT_MSG =
		"A Laboratory DAO service related exception occurred.";

	public LabDAOServiceException()
	{
		super(DEFAULT_MSG);
	}

	public LabDAOServiceException(String msg)
	{
		super(msg);
	}

	public LabDAOServiceException(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	/**
	 * Uses the default text, not the cause's own message.
	 */
	public LabDAOServiceException(Throwable cause)
	{
		super(DEFAULT_MSG, cause);
	}
}
