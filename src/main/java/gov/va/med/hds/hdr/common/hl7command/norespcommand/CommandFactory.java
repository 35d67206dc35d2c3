package gov.va.med.hds.hdr.common.hl7command.norespcommand;

import gov.ixlavia.common.properties.PropertyElement;
import gov.va.med.hds.hdr.common.rpc.command.UnknownCommandException;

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

    /**
     * Built as the RPC command factory builds its commands, as this package's Command.
     */
    public Command createCommand(PropertyElement aEntryPoint) throws UnknownCommandException {
        return gov.va.med.hds.hdr.common.rpc.command.CommandFactory.getInstance().createCommand(aEntryPoint, Command.class);
    }
}
