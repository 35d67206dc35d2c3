package gov.va.med.hds.hdr.service.queryaccess;

import gov.va.med.hds.hdr.common.adapter.AdapterFactory;
import gov.va.med.hds.hdr.service.Service;

import java.util.Collection;

public interface ClinicalQueryAccess extends Service {

    /**
     * In ClinicalQueryAccessImpl, setOriginatingDomain must be called first, and both times must
     * be valid ISO strings with start not after end.
     */
    public Collection getPatientObservations(String patientId, String requestType,
            String startTime, String endTime, String facility, AdapterFactory factory) 
            throws QueryAccessException;
    
    /**
     * Sets the name of the Data Domain to collect data from.
     * @param domain the name of the domain that the data will be requested from.
     */
    public void setOriginatingDomain(String domain);

}
