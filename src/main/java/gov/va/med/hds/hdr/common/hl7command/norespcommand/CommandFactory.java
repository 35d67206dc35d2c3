package gov.va.med.hds.hdr.common.hl7command.norespcommand;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.common.rpc.command.UnknownCommandException;

import java.lang.reflect.Constructor;

/**
 * Factory used to create instances of classes that implement the 
 * <code>Command</code> interface. 
 */
public class CommandFactory {

    private static CommandFactory instance = new CommandFactory();

    private CommandFactory() {
    }

    public static CommandFactory getInstance() {
        return instance;
    }

    public Command createCommand(PropertyElement aEntryPoint) throws UnknownCommandException {

        // The class name comes from the first "command" child of the entry point. That class must
        // be a Command with a public constructor taking the PropertyElement.
        Command command = null;

        try {
            String clazz = aEntryPoint.getChildProperties("command")[0].getValue();
            Constructor constructor = Class.forName(clazz).getConstructor(new Class[] {PropertyElement.class});
            command = (Command)constructor.newInstance(new Object[]{aEntryPoint});
        } catch (Throwable t) {
            throw IMSException.getIMSException(t.getMessage(),
                    new UnknownCommandException("Could not instantiate command.\n\tClass: "
                    + aEntryPoint.getChildProperties("command")[0].getValue(), t));
        }

        return command;
    }
}
