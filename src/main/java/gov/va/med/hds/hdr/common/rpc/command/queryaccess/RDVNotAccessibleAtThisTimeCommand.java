/*
 * Command that answers every request with a fixed informational document and queries no data.
 */
package gov.va.med.hds.hdr.common.rpc.command.queryaccess;

import gov.ixlavia.common.properties.PropertyElement;
import gov.va.med.hds.hdr.common.rpc.command.CommandExecutionException;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RDVNotAccessibleAtThisTimeCommand extends AbstractQueryAccessCommand {
    private static final String INFO_ELEMENT = "info";

    private static final String INFO_ON_REQUEST_MESSAGE = "HDR data can be viewed \nvia VistaWeb in August '05 and \nvia RDV later this year. \n";

    public RDVNotAccessibleAtThisTimeCommand(PropertyElement entryPoint) {
        super(entryPoint);
    }

    public Object execute(Document request) throws CommandExecutionException {
        // The request is never read. Each call builds a new document whose single root element,
        // info, holds the fixed message text.
        Element errorElement = DocumentHelper.createElement(INFO_ELEMENT);
        errorElement.setText(INFO_ON_REQUEST_MESSAGE);
        return DocumentHelper.createDocument(errorElement);
    }
}
