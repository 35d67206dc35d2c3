/*
 * Chooses and prepares the response builder for a request. The ER7 broker's what code selects a
 * broker class name from the property tree. CDSDefaultClientBroker is used when that entry has no
 * element. The new instance is initialized with the same ER7 broker before being returned.
 */
package gov.va.med.hds.hdr.common.rpc.broker;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;

public class ClientBrokerFactory {
    private static String XP_ENTRYPOINT_BROKER = "transformer/rpcbroker/entry-point[@code='WHAT_CODE']/broker";
    private static Class CDS_DEFAULT_CLIENT_BROKER = CDSDefaultClientBroker.class;
    public static final String CHDR_CLIENT_BROKER = "CHDR SENDER";
    public static final String CHDR_LAB_CLIENT_BROKER = "CHDR LAB SENDER";

    /**
     * Creates the client broker.
     *
     * @param aER7RequestBroker
     * @return ClientRequestBroker
     */
    public static ClientRequestBroker createClientBroker(String aClientBrokerKey, ER7RequestBroker aER7RequestBroker) {
        Class clazz = null;
        ClientRequestBroker requestBroker = null;
        PropertyMgr pmgr = PropertyMgr.getInstance();
        // replaceAll treats the what code as a regex replacement, so a $ or backslash in it is
        // read as a group reference rather than literal text.
        PropertyElement pe = pmgr.getProperty(XP_ENTRYPOINT_BROKER.replaceAll("WHAT_CODE", aER7RequestBroker.getWhatCode()));
        try
        {
            if(null != pe.getElement()) {
                clazz = Class.forName(pe.getValue());
            } else {
            	// Use default
                clazz = CDS_DEFAULT_CLIENT_BROKER;
            }
            
            // The configured class needs an accessible no-argument constructor and must extend
            // ClientRequestBroker, otherwise this throws and lands in the catch below.
            requestBroker = (ClientRequestBroker)clazz.newInstance();
            requestBroker.initialize(aER7RequestBroker);
        }
        catch ( Exception e ) {
            // Any failure here, including a missing property element, is raised to the caller
            // with its cause.
            IMSException.getIMSException("ERROR : Client Request Processor not created.");
            throw new IllegalStateException("ERROR : Client Request Processor not created.", e);
        }
        return requestBroker;
    }
    
    
}
