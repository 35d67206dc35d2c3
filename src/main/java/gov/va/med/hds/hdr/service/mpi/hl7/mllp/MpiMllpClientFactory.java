/*
 * Builds an MpiMllpClient from the given properties; validation errors surface from its
 * constructor as MPIException.
 */
package gov.va.med.hds.hdr.service.mpi.hl7.mllp;

import gov.va.med.hds.hdr.service.Service;
import gov.va.med.hds.hdr.service.ServiceException;
import gov.va.med.hds.hdr.service.ServiceFactory;

import java.util.Properties;

public class MpiMllpClientFactory implements ServiceFactory {

    public Service createService(Properties properties)
            throws ServiceException {
        return new MpiMllpClient(properties);
    }

}
