/*
 * Returns the shared DroolsRulesEngine singleton on every call, ignoring the properties, so all
 * callers use one loaded rule base.
 */
package gov.va.med.hds.hdr.service.rules.drools;

import gov.va.med.hds.hdr.service.Service;
import gov.va.med.hds.hdr.service.ServiceException;
import gov.va.med.hds.hdr.service.ServiceFactory;

import java.util.Properties;

public class DroolsRulesEngineFactory implements ServiceFactory {

    public Service createService(Properties properties) throws ServiceException {
        return DroolsRulesEngine.getInstance();
    }

}
