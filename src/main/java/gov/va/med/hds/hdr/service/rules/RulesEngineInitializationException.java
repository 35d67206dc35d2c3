package gov.va.med.hds.hdr.service.rules;

/**
 * An exception thrown when the rule engine is invoked and an error occurs while
 * loading the knowledge base.
 */
public class RulesEngineInitializationException extends Exception {

	private static final String DEFAULT_MSG = 
				"An error was encountered while initializing the Rules Engine.";

	/**
	 * Creates a {@link RulesEngineInitializationException} with a default message.
	 */
	public RulesEngineInitializationException() {
		super(DEFAULT_MSG);
	}
	
	/**
	 * Creates a {@link RulesEngineInitializationException} with a client supplied message
	 * and the exception that cause this exception to be created.
	 * @param arg0 the client supplied error message.
	 * @param arg1 the exception that caused this exception to be created.
	 */
	public RulesEngineInitializationException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	/**
	 * Creates a {@link RulesEngineInitializationException} with a client supplied 
	 * message.
	 * @param arg0 the error message associated with this exception.
	 */
	public RulesEngineInitializationException(String arg0) {
		super(arg0);
	}

	/**
	 * Creates a {@link RulesEngineInitializationException} with a default message
	 * and a client supplied cause.
	 * @param arg0 the exception that caused this exception being created.
	 */
	public RulesEngineInitializationException(Throwable arg0) {
		// Keeps DEFAULT_MSG instead of the cause's toString, which Exception(Throwable) would
		// otherwise use as the message.
		super(DEFAULT_MSG, arg0);
	}

}
