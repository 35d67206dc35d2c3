package gov.va.med.hds.hdr.busobj.domain;

/** 
 * Thrown to indicate that an exceptional condition occurred during the
 * execution of the DataDomainLocatorLogic intstance.
 *
 */
public class DataDomainLocatorException extends Exception
{
	/**
	 * Used by the no-argument and cause-only constructors, so a wrapped cause never supplies this
	 * exception's message.
	 */
	private static final String DEFAULT_MSG = "An error occurred within the Data Domain Locator logic of the application.";
	/**
	 * Constructs an instance with no detail message.
	 */
	public DataDomainLocatorException() {
		super( DEFAULT_MSG );
	}
	
	/**
	 * Constructs an instance with the specified 
	 * detail message.
	 * @param msg the detail message.
	 */
	public DataDomainLocatorException(String msg) {
		super(msg);
	}
	
	/**
	 * Constructs an instance with the specified detail message and
	 * cause.
	 * @param msg the detail message
	 * @param cause the  cause 
	 */
	public DataDomainLocatorException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	/**
	 * Constructs an instance with the specified cause.
	 * @param cause the cause
	 */
	public DataDomainLocatorException(Throwable cause) {
		// Keeps the default message and only attaches the cause.
		super( DEFAULT_MSG, cause);
	}

}
