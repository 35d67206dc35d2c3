/*
 * Fetches a patient's observations from one data domain. The calling thread's domain is checked
 * first. The time span is validated, and the template is checked against that domain's
 * configuration. Then the DataDomain is located and asked to collect observations. Errors raised
 * while collecting are gathered in an ExceptionList and reported together as one
 * QueryAccessException. The domain is held per thread, so setOriginatingDomain must run on the
 * same thread before getPatientObservations.
 */
package gov.va.med.hds.hdr.service.queryaccess;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.common.util.DateTimeUtility;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.busobj.domain.DataDomain;
import gov.va.med.hds.hdr.busobj.domain.DataDomainLocator;
import gov.va.med.hds.hdr.busobj.domain.DataDomainLocatorException;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.common.adapter.AdapterFactory;
import gov.va.med.hds.hdr.common.util.ExceptionList;

import java.util.Collection;

/**
 * Serves the domain set via setOriginatingDomain on the calling thread, since the service registry
 * hands one instance to every caller; the factory hands out unconfigured instances.
 */
public class ClinicalQueryAccessImpl implements ClinicalQueryAccess {
    private static PropertyMgr propertyMgr = PropertyMgr.getInstance();

    /**
     * Each thread sees only the domain it set itself; a thread that never set one gets null and is
     * refused by getPatientObservations.
     */
    private final ThreadLocal<String> originatingDomain = new ThreadLocal<String>();

    public Collection getPatientObservations(String patientId, String requestType,
          String startTime, String endTime, String facility, 
          AdapterFactory factory) throws QueryAccessException {
        String originatingDomain = getOriginatingDomain();
        
        // Checked first because isSupportedTemplate reads this domain to choose its property set.
        if (originatingDomain == null) {
            throw new QueryAccessException("The clinical query access object must " +
                    "be initialized with a valid originating domain prior to requesting " +
                    "data from it.");
        }
        
        validateTimespan(startTime,endTime);
        
        // Unlike the other failures, this one is passed through IMSException.getIMSException
        // before being thrown.
        if (!isSupportedTemplate(requestType)) {
            throw IMSException.getIMSException(new QueryAccessException("The template '"
                    + requestType + "' is not supported by the domain '"
                    + originatingDomain + "'. " + "Please check the application " +
                    		"configuration for " + "the domain and retry the query."));
        }
        
        DataDomain dataDomain = null;
        
        try {
            dataDomain = DataDomainLocator.getInstance().locate(originatingDomain);
        } catch (DataDomainLocatorException e1) {
            throw new QueryAccessException("An error occurred while trying to locate " +
            "the DataDomain object for the domain: " + originatingDomain + ".", e1);
        }
        
        Collection c = null;
        
        ExceptionList exl = new ExceptionList();
        
        try {
            // exl is handed in so collectObservations can record several errors; it is inspected
            // after the call whether or not an exception escaped.
            c = dataDomain.collectObservations(new PatientIdentifier(getNationalIdDomain(),
                    patientId, "A"), requestType, startTime, endTime, facility, 
                      factory, exl);        
        } catch (gov.va.med.hds.hdr.busobj.domain.PatientNotKnownException pnke) {
            // we only want to throw a PatientNotKnownException  
            // if no others were triggered
            if (exl.getExceptionCount() == 0) {
                // A bare unknown-patient exception is thrown only when nothing else was recorded;
                // otherwise it joins the list, e.g. one recorded error plus this one gives a count
                // of 2 and a QueryAccessException.
                throw new PatientNotKnownException();
            } else {
                exl.addCause(new PatientNotKnownException());
            }
        } catch (Exception e) {
            exl.addCause(e);
        }
        
        // A non-empty list means failure even when c was set.
        if (exl.getExceptionCount() != 0) {
            throw new QueryAccessException("An error occurred while collecting observations "
                    +"for patient.", exl);
        } else {
            return c;
        }
        
    }

    /**
     * Matches the template exactly and case-sensitively against each frameworkcoas/supported_code
     * value of the current domain; a null template matches none.
     */
    private boolean isSupportedTemplate(String template) {
        
        boolean retVal = false;
        
        PropertyMgr pm = PropertyMgr.getInstance(getOriginatingDomain());
        
        PropertyElement[] supportedCodes = pm.getProperties(
                "frameworkcoas/supported_code");
        
        for(int i=0;i<supportedCodes.length;i++) {
            if(supportedCodes[i].getValue().equals(template)) {
                retVal = true;
                break;
            }
        }
        
        return retVal;
    }
    
    /**
     * Both times must pass the ISO check, then are ordered by plain string comparison, e.g. start
     * 20050201 against end 20050131 fails because '2' beats '1' at the sixth character; equal
     * times pass.
     */
    public static void validateTimespan(String start, String end) 
            throws QueryAccessException {
    	DateTimeUtility.getCurrentTime();
    	
    	if(!DateTimeUtility.validateISOTime(start)) {
            throw new QueryAccessException("The start time ( "+start+" ) " +
                "is invalid.");
        }
        if (!DateTimeUtility.validateISOTime(end)) {
            throw new QueryAccessException("The end time ( "+end+" ) " +
                "is invalid.");
        }
        
        if (start.compareTo(end) > 0) {
            throw new QueryAccessException("The starting time ( "+start+" ) " +
                    "cannot be later that the ending time ( "+end+" ).");
        }
        
    }
    
    public String getOriginatingDomain() {
        return originatingDomain.get();
    }

    public void setOriginatingDomain(String originatingDomain) {
        this.originatingDomain.set(originatingDomain);
    }
    

    /**
     * Read from the default PropertyMgr rather than the domain-scoped one, so it does not vary by
     * originating domain.
     */
    private String getNationalIdDomain() {
        return propertyMgr.getProperty("transformer/national-id-domain").getValue();
    }
}
