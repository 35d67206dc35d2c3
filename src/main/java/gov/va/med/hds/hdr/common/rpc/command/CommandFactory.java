package gov.va.med.hds.hdr.common.rpc.command;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;

import java.lang.reflect.Constructor;

/**
 * Factory used to create instances of classes that implement the 
 * <code>Command</code> interface. 
 */
public class CommandFactory {

    /**
     * Created eagerly when the class loads. The factory has no other state, so one instance serves
     * every caller.
     */
    private static CommandFactory instance = new CommandFactory();
	
    /**
     * Private constructor to enforce singleton.
     */
    private CommandFactory() {
    }

    /**
     * Returns a reference to the singleton instance of the <code>CommandFactory</code>.
     *
     * @return A reference to the singleton instance of the <code>CommandFactory</code>.
     */
    public static CommandFactory getInstance() {
        return instance;
    }


    //////////////////////////////////////////////////////////////////////////////////////
    // Public services offered.
    //////////////////////////////////////////////////////////////////////////////////////
    public Command createCommand(PropertyElement aEntryPoint) throws UnknownCommandException {
        return createCommand(aEntryPoint, Command.class);
    }

    /**
     * Creates the entry point's command as an instance of aType (the Command type of the caller's
     * package).
     */
    public <T> T createCommand(PropertyElement aEntryPoint, Class<T> aType) throws UnknownCommandException {

        // The class name comes from the first "command" child of the entry point. That class must
        // be an aType with a public constructor taking the PropertyElement.
        T command = null;
        String clazz = null;
        
        try {
            clazz = aEntryPoint.getChildProperties("command")[0].getValue();
    	    Constructor constructor = Class.forName(clazz).getConstructor(new Class[] {PropertyElement.class});
    	    command = aType.cast(constructor.newInstance(new Object[]{aEntryPoint}));
        } catch (Throwable t) {
            // Every failure here is rethrown as the exception that IMSException.getIMSException
            // builds around an UnknownCommandException. This covers a bad class name, a missing
            // constructor and a failed cast alike.
            throw IMSException.getIMSException(t.getMessage(),
                    new UnknownCommandException("Could not instantiate command.\n\tClass: "
                    + clazz, t));
        }
    	
        return command;
    }
}
