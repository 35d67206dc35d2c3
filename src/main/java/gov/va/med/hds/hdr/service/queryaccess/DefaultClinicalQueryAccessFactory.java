/*
 * Creates a new ClinicalQueryAccessImpl on every call, ignoring the properties; callers must set
 * its originating domain before querying.
 */
package gov.va.med.hds.hdr.service.queryaccess;

import gov.va.med.hds.hdr.service.Service;
import gov.va.med.hds.hdr.service.ServiceFactory;

import java.util.Properties;

public class DefaultClinicalQueryAccessFactory implements ServiceFactory {
    
public Service createService(Properties properties) {
        return new ClinicalQueryAccessImpl();
    }

}
