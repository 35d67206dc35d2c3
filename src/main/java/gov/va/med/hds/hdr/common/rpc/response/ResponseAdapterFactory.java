/*
 * A singleton that picks a response adapter from a style sheet's file extension. Only names ending
 * in .xsl yield an adapter, an XSLT one; a null or any other name raises an exception.
 */
package gov.va.med.hds.hdr.common.rpc.response;

import gov.va.med.hds.hdr.common.rpc.response.xslt.XSLTResponseAdapter;

public class ResponseAdapterFactory {

    private static final String EXT_XSL = ".xsl";
    private static ResponseAdapterFactory instance = null;

    private ResponseAdapterFactory() {
    }

    public static final ResponseAdapterFactory getInstance() {
        if (instance == null) {
            instance = new ResponseAdapterFactory();
        }
        return instance;
    }

    public ResponseAdapter createResponseAdapter(String styleSheet) throws ResponseAdapterException {
        if (styleSheet == null) {
            throw new ResponseAdapterException("A result adapter cannot be created for a null stylesheet.");
        }
        // endsWith is case-sensitive, so a name such as 'report.XSL' is rejected.
        if (styleSheet.endsWith(EXT_XSL)) {
            return new XSLTResponseAdapter(styleSheet);
        }
        // For example, 'a.txt' puts the extension '.txt' in the message, while a name with no dot
        // puts in ''.
        int extIndex = styleSheet.lastIndexOf('.');
        throw new ResponseAdapterException("There is no response adapter for style sheets with the extension '" +
                (extIndex >= 0 ? styleSheet.substring(extIndex) : "") + "'.");
    }

}
