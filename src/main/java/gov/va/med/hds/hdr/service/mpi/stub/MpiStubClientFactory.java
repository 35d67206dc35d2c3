/*
 * Creates an MpiStubClient from the given properties; a null properties object makes its
 * constructor throw MPIException.
 */
package gov.va.med.hds.hdr.service.mpi.stub;

import gov.va.med.hds.hdr.service.Service;
import gov.va.med.hds.hdr.service.ServiceException;
import gov.va.med.hds.hdr.service.ServiceFactory;

import java.util.Properties;

public class MpiStubClientFactory implements ServiceFactory {

    public Service createService(Properties properties)
            throws ServiceException {
        return new MpiStubClient(properties);
    }

}
