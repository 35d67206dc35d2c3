package gov.va.med.hds.hdr.common.hl7command.norespcommand;

import org.dom4j.Document;

/**
 * The <code>Command</code> interface of the commands that answer nothing: the ADT and MPI reply
 * commands that an inbound message graph triggers.
 */
public interface Command {
   /**
    * Executes the command on the message graph.
    *
    * @param aParamXML A reference to the XML document to use for parameter values for the command.
    * @throws CommandExecutionException indicates an exception occured.
    */
   void execute(Document aParamXML) throws CommandExecutionException;
}
