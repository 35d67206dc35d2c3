package gov.va.med.hds.hdr.service.hl7.local;

import gov.va.med.hds.hdr.service.Service;
import gov.va.med.hds.hdr.service.ServiceException;
import gov.va.med.hds.hdr.service.ServiceFactory;

import java.util.Properties;

public class LocalHL7ServiceFactory implements ServiceFactory{

	@Override
	public Service createService(Properties props) throws ServiceException {
		LocalHL7Service service = new LocalHL7Service(props);
		return service;
	}

}
