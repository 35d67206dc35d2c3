/*
 * Command that accepts any request and does nothing with it; its constructor ignores its
 * properties, and execute neither reads the document nor throws.
 */
package gov.va.med.hds.hdr.common.hl7command.norespcommand.adtrequest;

import gov.ixlavia.common.properties.PropertyElement;
import gov.va.med.hds.hdr.common.hl7command.norespcommand.Command;
import gov.va.med.hds.hdr.common.hl7command.norespcommand.CommandExecutionException;

import org.dom4j.Document;

public class NOOPProcessCommand implements Command {

	public NOOPProcessCommand(PropertyElement entryPoint) {
		// do nothing
	}
	
	public void execute (Document request) 
	throws CommandExecutionException {
		// do nothing
	}
}
