/*
 * Builds a new LocalHL7Service from the given properties on each call, so each service keeps its
 * own lazily resolved acknowledgement settings.
 */
package gov.va.med.hds.hdr.service.hl7.local;

import gov.va.med.hds.hdr.service.Service;
import gov.va.med.hds.hdr.service.ServiceException;
import gov.va.med.hds.hdr.service.ServiceFactory;

import java.util.Properties;

public class LocalHL7ServiceFactory implements ServiceFactory{

	@Override
	public Service createService(Properties props) throws ServiceException {
		return new LocalHL7Service(props);
	}

}
