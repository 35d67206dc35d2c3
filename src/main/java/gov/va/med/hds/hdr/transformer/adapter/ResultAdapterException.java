package gov.va.med.hds.hdr.transformer.adapter;

/**
 * Checked exception thrown when an adapter cannot be chosen or instantiated, a builder cannot
 * load, or a message cannot be parsed.
 */
public class ResultAdapterException extends Exception
{

	/**
	 * Contructs a <code>ResultAdapterException</code> with no detail message.
	 */
	public ResultAdapterException()
	{
		super();
	}

	/**
	 * Constructs a <code>ResultAdapterException</code> with the specified
	 * detail message.
	 * 
	 * @param message
	 *            the detail message.
	 */
	public ResultAdapterException(String message)
	{
		super(message);
	}

	/**
	 * Constructs a <code>ResultAdapterException</code> with the specified
	 * cause.
	 * 
	 * @param cause
	 *            the cause.
	 */
	public ResultAdapterException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * Constructs a <code>ResultAdapterException</code> with the specified
	 * detail message and cause.
	 * 
	 * @param message
	 *            the detail message.
	 * @param cause
	 *            the cause.
	 */
	public ResultAdapterException(String message, Throwable cause)
	{
		// Keeps the underlying failure as the cause, so its stack trace is preserved.
		super(message, cause);
	}

}
