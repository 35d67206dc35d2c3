package gov.va.med.hds.hdr.common.rpc.command;

import org.dom4j.Document;

/**
 * The <code>Command</code> interface defines the required contract to invoke a command. 
 */
public interface Command {
   /**
    * Executes the command and returns the resuls as an <code>Object</code>.
    *
    * @param aParamXML A reference to the XML document to use for parameter values for the command.
    * @return An <code>Object</code> containing the result of the command.
    * @throws CommandExecutionException indicates an exception occured. Use
    *         <code>Exception.getCause()</code> to retrieve the originating
    *         <code>Exception</code>.
    */
   Object execute(Document aParamXML) throws CommandExecutionException ;
}
