/*
 * Works out which of three known services a domain's configuration names, and builds the ones it
 * supports. The constructor asks getServices for the set of service names found through the
 * domain's PropertyMgr, then passes that set to createServices. Only the message-loading service
 * is acted on: it yields a list of JMSMessageLoader objects, which callers read through
 * messageLoadingSvcsAvailable and getJMSMessageLoaders.
 */
package gov.ixlavia.transformer.systemcontrol;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.va.med.hds.hdr.transformer.msgloader.JMSMessageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is responsible for creating and shutting down specific services.
 * Services may be started only if they are configured i.e. exist within a
 * given tag located in the properties file of the domain.
 **/
public class ServiceManager {

    // Module-level task service identifiers (nodes)
    protected static final String CAPTIVE_PIDS_SERVICE    = "frameworkpids";
    protected static final String HL7_MESSAGELOADING_SERVICE = "messageloader";
    protected static final String USER_SESSION_SERVICE        = "usersession";

    protected String[] serviceList = {
        CAPTIVE_PIDS_SERVICE,
        USER_SESSION_SERVICE,
        HL7_MESSAGELOADING_SERVICE
    };

    private String domain;
    private boolean fileLoadingSvcs = false;
    private boolean sessionSvcs = false;
    private boolean messageLoadingSvcs = false;
    private List<JMSMessageLoader> jmsMessageLoaders;

    public ServiceManager (String domain) throws Exception {
        this.domain = domain;
        Set st = getServices(domain);
        createServices(st);
    }

    protected void shutdown () {
    }

    public String getDomain() {
        return domain;
    }

    public List getJMSMessageLoaders() {
        return jmsMessageLoaders;
    }

    public boolean fileLoadingSvcsAvailable() {
        return fileLoadingSvcs;
    }

    public boolean messageLoadingSvcsAvailable() {
        return messageLoadingSvcs;
    }

    public boolean userSessionSvcsAvailable() {
        return sessionSvcs;
    }

    protected Set getServices (String domain) {
        Set s = new HashSet(serviceList.length);
        PropertyMgr pm = PropertyMgr.getInstance(domain);
        // If no PropertyMgr is registered under this domain name, the set stays empty and
        // createServices builds nothing.
        if (pm != null) {
            for (int i = 0; i < serviceList.length; i++) {
                PropertyElement pe = pm.getProperty(".//" + serviceList[i]);
                // A name counts as configured only when the element returned has that same tag
                // name, compared ignoring case, so a MessageLoader element still matches
                // "messageloader".
                if (serviceList[i].equalsIgnoreCase(pe.getTagName()))
                    s.add(serviceList[i]);
            }
        }
        return s;
    }

    protected void createServices (Set services) throws Exception {
        if (services.contains(HL7_MESSAGELOADING_SERVICE)) {
            // The list is created only here, so getJMSMessageLoaders returns null for a domain
            // without message loading.
            jmsMessageLoaders = new ArrayList();
            messageLoadingSvcs = true;
            PropertyMgr pm = PropertyMgr.getInstance(domain);
            // Each messageloader element yields one loader, named by its name attribute, so two
            // such elements give two loaders; an exception from a loader constructor propagates
            // out of the ServiceManager constructor.
            PropertyElement[] msgLoaders = pm.getProperties(HL7_MESSAGELOADING_SERVICE);
            for (int i = 0; i < msgLoaders.length; i++) {
                jmsMessageLoaders.add(new JMSMessageLoader(domain, msgLoaders[i].getAttribute("name")));
            }
        }
    }
}
