/*
 * Query command that ignores the request and always returns null from execute, so it yields no
 * response content.
 */
package gov.va.med.hds.hdr.common.rpc.command.queryaccess;

import gov.ixlavia.common.properties.PropertyElement;
import gov.va.med.hds.hdr.common.rpc.command.CommandExecutionException;

import org.dom4j.Document;

public class HL7NoOpRPCCommand extends AbstractQueryAccessCommand {

    public HL7NoOpRPCCommand(PropertyElement entryPoint) {
        super(entryPoint);
    }

    public Object execute(Document request)
        throws CommandExecutionException {
        return null;
    }

}
