package gov.va.med.hds.hdr.common.rpc.command.queryaccess;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.util.DateTimeUtility;
import gov.va.med.hds.hdr.common.adapter.AdapterFactory;
import gov.va.med.hds.hdr.common.rpc.command.CommandExecutionException;
import gov.va.med.hds.hdr.common.util.StringHelper;
import gov.va.med.hds.hdr.service.ServiceLocator;
import gov.va.med.hds.hdr.service.ServiceUnavailableException;
import gov.va.med.hds.hdr.service.dao.DataAccessException;
import gov.va.med.hds.hdr.service.queryaccess.ClinicalQueryAccess;
import gov.va.med.hds.hdr.service.queryaccess.ClinicalQueryAccessImpl;
import gov.va.med.hds.hdr.service.queryaccess.PatientNotKnownException;
import gov.va.med.hds.hdr.service.queryaccess.QueryAccessException;
import gov.va.med.hds.hdr.service.rules.RulesEngine;
import gov.va.med.hds.hdr.service.session.ImsSession;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TimeZone;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Retrieves patient observation data for the configured template and a timespan,
 * querying the master domain and any additional domains and merging the results.
 */
public class CDSPatientObservationsByTypeAndTimespanCommand extends AbstractQueryAccessCommand {
    public final static boolean LOG_AUDIT = true;

    public final static boolean LOG_ACCOUNTING = true; 

    /**
     * The name of the element containing detailed error description information returned within the query results. 
     */
    public final static String ERRORS_ELEMENT_NAME = "errors";
    
    /**
     * The name of the error description element.
     */
    public final static String ERROR_ELEMENT_NAME = "error";
    
    private static final String  GRAPH_PATH  = "graph";
    private static final String  LOCAL_NAME_PATH  = "graph/attribute[@name='origination' and @type='QualifiedName']/field[@name='local_name']";
    private static final String PATIENT_ICN_UNKNOWN = "Patient ICN unknown: ";

    /**
     * Used when a date is empty or ignored. The span runs from 1800-01-01 00:00:00 to 2500-12-31
     * 23:59:59, both at zero offset.
     */
    private static final String DEFAULT_START_DATE = "18000101000000.000-0000";
    private static final String DEFAULT_END_DATE = "25001231235959.000-0000";

    // one day is 24 hrs times 60 minutes times 60 seconds times 1000 milliseconds
    public static final long ONE_DAY = 24*60*60*1000;

    // A reference to the rules engine.
    protected static RulesEngine rulesEngine;

    // A set of observation keys.
    protected HashSet observationKeys;

    // A collection that contains the data for this request.
    protected AbstractMap<String, Object> mergedPatientData;

    // A working string buffer.
    protected StringBuffer workBuffer;

    // The patient ICN.
    protected String icn;

    // The requested XML template type.
    protected String template;

    // The start time for the patient query.
    protected String startTime;

    // The stop time for the patient query.
    protected String stopTime;

    // The requesting facility.
    protected String requestingFacility;

    // An indiator that an icn data was found.
    protected boolean icnDataFound = false;

    // An array of error messages.
    protected String[] errorMessages;

    // The list of errors found during this action.
    protected ArrayList<String> errors;

    /**
     * errors stays null until the first error is recorded.
     */
    public CDSPatientObservationsByTypeAndTimespanCommand(PropertyElement aEntyPoint) {
        super(aEntyPoint);

        observationKeys = new HashSet();
        mergedPatientData = new HashMap();
        workBuffer = new StringBuffer();
    }

    /**
     * Executes the command.
     *
     * @param aRequest The xml document containg the request parameters used for server method invocation.
     * @return a reference to the formatted response document.
     * @throws CommandExecutionException if a problem occurrs during execution.
     */
    public Object execute(Document aRequest) throws CommandExecutionException {
        String domain;
        String masterDomain;
        String[] additionalDomains;

        try {
            // The rules engine is held in a static field shared by all instances and looked up
            // only once. A failed lookup surfaces as ServiceUnavailableException below.
            if (rulesEngine == null) {
                rulesEngine = ServiceLocator.getInstance().getRulesEngine();
            }

            definePatientQueryParameters(aRequest);

            // Reset before querying. Any domain that answers without PatientNotKnownException sets
            // it, even with no rows.
            icnDataFound = false;

            // Execute the master domain query.
            masterDomain = getDomain();
            // The master domain is queried first. mergeDomainData keeps the first document per
            // key, so master data wins over duplicates from additional domains.
            getDomainPatientData(masterDomain, null);

            // Run the additional domain(s) queries.
            domain = getAdditionalDomains();

            if (domain != null) {
                // We have additional domains. Iterate over each of the additional domains and retrieve the data.
                additionalDomains = StringHelper.split(getAdditionalDomains(), ":");

                for (int i = 0; i < additionalDomains.length; i++) {
                    getDomainPatientData(masterDomain, additionalDomains[i]);
                }
            }

            // When no domain knew the patient, an error is recorded but the document is still
            // built and returned.
            if (!icnDataFound) {
               if (errors == null) {
                    errors = new ArrayList();
                }

                errors.add(PATIENT_ICN_UNKNOWN + icn);
            }

            return buildObservationsDocument(mergedPatientData);

        } catch (ServiceUnavailableException sue) {
            throw new CommandExecutionException("An error occurred locating rules engine service.", sue);
        } catch (Exception e) {
            // The cause's message is preferred so a wrapped failure reports its underlying reason.
            // The original exception stays attached as the cause.
            Throwable t = e.getCause();
            String errorMessage = "";
            
            if (null!= t) {
            	errorMessage = t.getMessage();
            } else {
            	errorMessage = e.getMessage();
            }
            throw new CommandExecutionException(errorMessage, e);
        }
    }

    /**
     * Failures stay per domain, so one domain cannot stop the others. An unknown patient is
     * ignored, and any other exception becomes rules engine messages added to errors.
     */
    private void getDomainPatientData(String aMasterDomain, String aDomain) {
        Collection patientData = null;
        
        try {
            patientData = getCQAPatientObservations(aMasterDomain, aDomain);

            if (patientData.size() > 0 ) {
                mergeDomainData(patientData);
            }

            icnDataFound = true;
        }

        catch(PatientNotKnownException pnke) {
            // Note:  This exception is thrown if the ICN is invalid for the requested domain
        }

        catch (Exception exception) {
            errorMessages = rulesEngine.getErrorMessages(exception);

            if (errorMessages.length > 0) {
                if (errors == null) {
                    errors = new ArrayList();
                }

                errors.addAll(Arrays.asList(errorMessages));
            }
        }
    }

    /**
     * Pre-process extensions for the patients ICN. 
     *  
     * @param aICN The base ICN string.
     * @return A String that represents the ICN and extensions
     */
    protected String preProcessICN(String aICN) {
        return aICN;
    }

    /**
     * Shifts the date by the given milliseconds, keeping the input's zone and cutting the result
     * to the input's length. The first '-' or '+' is taken as the start of the zone, so neither
     * may appear elsewhere in the date. For an input without a zone, UTC is assumed and the cut
     * drops the zone again.
     */
    protected String adjustTimeByMilliseconds(String aDate, long aMillisecondsToIncreaseBy) throws Exception {
        // Shift this date by the given number of milliseconds.
        String aNewStopTime = "";
        
        int dateLength = aDate.length();
        String aDateTimeZone = "";
        int timeZoneIndex;
        TimeZone timeZone = null;
        
        if ((timeZoneIndex = aDate.indexOf('-')) == -1 && (timeZoneIndex = aDate.indexOf('+')) == -1) {
            // No Time zone informaion available. Assume data time is UTC for this caclulation.
            timeZone = TimeZone.getTimeZone("GMT");
            // Appended so the parse below reads the value as UTC. dateLength was taken before
            // this, so the suffix is cut off the result.
            aDate += "-0000";
        } else {
            // Extract the time zone information.
            aDateTimeZone = aDate.substring(timeZoneIndex);
            timeZone = TimeZone.getTimeZone("GMT" + aDateTimeZone);
        }

        // Build date with time zone info.
        long newTime = DateTimeUtility.getMilliSecond(aDate);

        // Add the milliseconds to the new time and contnue.
        newTime += aMillisecondsToIncreaseBy;
        aNewStopTime = DateTimeUtility.getISOTime(newTime, timeZone);

        // Keep the length of the original date.
        aNewStopTime = aNewStopTime.substring(0, dateLength);

        return aNewStopTime;
    }

    /**
     * The request must contain the start and stop elements; an empty value selects the default.
     */
    protected void definePatientQueryParameters(Document aRequestXML) throws Exception {
        // Retrieve the ICN, template and dates from the request and set it up to be used for all queried domains.
        icn = preProcessICN(getICN(aRequestXML));

        template = getTemplate();

        startTime = getStartTime(aRequestXML);
        stopTime = getStopTime(aRequestXML);

        // Default the dates when they are missing or ignored.
        if (startTime.length() == 0 || isStartDateIgnored()) {
            startTime = DEFAULT_START_DATE;
        }

        if (stopTime.length() == 0 || isStopDateIgnored()) {
            stopTime = DEFAULT_END_DATE;
        }

        requestingFacility = getRequestingFacility(aRequestXML);

        // Dates are formatted and validated before widening, so validation sees the requested
        // span. The queries then run one day wider on each side; for example, a 10 day request is
        // queried as 12 days.
        HL7DateTime hL7DateTime  = new HL7DateTime();
        startTime = hL7DateTime.formatStartDate(startTime);
        stopTime = hL7DateTime.formatEndDate(stopTime);

        // Validate the requested time span.
        ClinicalQueryAccessImpl.validateTimespan(startTime, stopTime);

        // Widen the times by one day on each side.
        startTime = adjustTimeByMilliseconds(startTime, -ONE_DAY);
        stopTime = adjustTimeByMilliseconds(stopTime, ONE_DAY);                
    }

    private Collection getCQAPatientObservations(String aMasterDomain, String aDataDomain)
        throws ServiceUnavailableException, QueryAccessException, DataAccessException {

        // A null data domain means the master domain supplies the data.
        String currentDomain = (aDataDomain == null ? aMasterDomain : aDataDomain);
        AdapterFactory adapterFactory = createAdapterFactory(currentDomain);
        
        ClinicalQueryAccess clinicalQueryAccess = ServiceLocator.getInstance().getClinicalQueryAccessService(currentDomain);
        return clinicalQueryAccess.getPatientObservations(icn, template, startTime, stopTime, requestingFacility, adapterFactory);
    }

    /**
     * Keeps the first document for each key and drops later duplicates, whether from this
     * collection or a later domain. A document without a key throws, which abandons the rest of
     * this collection.
     */
    protected void mergeDomainData(Collection aCollection) throws Exception {
        String key = null; 
        StringBuffer keyBuffer = new StringBuffer();
        Object data = null;

        Iterator it = aCollection.iterator();

        while (it.hasNext()) {
            data = it.next();
            keyBuffer.setLength(0);
            key = buildKey(data);

            if (!mergedPatientData.containsKey(key)) {
                mergedPatientData.put(key, data);
            }
        }
    }

    protected String getClinicallyRelevantDate(Object aObject) throws Exception {
        Document document = (Document) aObject;

        Element graph;
        graph = null;

        Attribute clinicallyRelevantDate;
        clinicallyRelevantDate = null;

        graph = (Element)document.selectSingleNode(GRAPH_PATH);
        clinicallyRelevantDate = graph.attribute("clinicallyRelevantDate");

        if (clinicallyRelevantDate == null) {
            throw new QueryAccessException("clinicallyRelevantDate (" + clinicallyRelevantDate +
                      ") is not available and is a required attribute for each graph element.");
        }

        return DateTimeUtility.formatISODate(clinicallyRelevantDate.getValue().trim(), "yyyyMMddHHmmssZ");
    }

    /**
     * The key is the trimmed origination local_name. A missing one fails the whole domain's merge.
     */
    protected String buildKey(Object aObject) throws Exception {
        Document document = (Document) aObject;

        Element localName;
        localName = null;

        localName = (Element)document.selectSingleNode(LOCAL_NAME_PATH);

        if (localName == null) {
            throw new QueryAccessException("LocalName (" + localName +
                    ") is not available and is required for the unique key.");
        }

        return localName.getText().trim();
    }

    // Builds the observations document from the merged map of observations and appends any errors found.
    protected Object buildObservationsDocument(AbstractMap aObservations) throws QueryAccessException {
        // Observations appear in the map's iteration order, which HashMap does not define.
        Document observationsDocument = DocumentHelper.createDocument(DocumentHelper.createElement("observations"));
        Element observationsRoot = observationsDocument.getRootElement();
        observationsRoot.addAttribute("templateName", getTemplate());

        Iterator iter = aObservations.keySet().iterator();
        String key;
        Document document = null;
        Element element = null;

        while (iter.hasNext()) {
            key = (String) iter.next();
            document = (Document) aObservations.get(key);
            element = (Element)document.getRootElement().detach();
            observationsRoot.add(element);
        }

        // Errors are passed to the IMS session when one exists. They are always appended as an
        // <errors> element after the observations.
        if (errors != null && errors.size() > 0) {
            ImsSession session = ServiceLocator.getInstance().getImsSession();

            if (null != session) {
                session.doException(errors);
            }

            Document errorDocument = buildErrorDocument(errors);
            element = (Element)errorDocument.getRootElement().detach();
            observationsDocument.getRootElement().add(element);
        }

        return observationsDocument;
    }

    /**
     * Builds one <error> element per message, in list order.
     */
    protected Document buildErrorDocument(Collection aErrorList) {
        Document errorsDocument;
        errorsDocument = DocumentHelper.createDocument(DocumentHelper.createElement("errors"));

        Element errorsRoot = errorsDocument.getRootElement();

        Iterator iter = aErrorList.iterator();
        String errorMessage;
        Element errorElement = null;
        
        while (iter.hasNext()) {
            errorMessage = (String) iter.next();
            errorElement = DocumentHelper.createElement("error");
            errorElement.setText(errorMessage);
            errorsRoot.add(errorElement);
        }

        return errorsDocument;
    }
}
