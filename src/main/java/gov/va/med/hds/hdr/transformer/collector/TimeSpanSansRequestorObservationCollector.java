package gov.va.med.hds.hdr.transformer.collector;

import gov.ixlavia.transformer.hl7adapters.hl7repository.HL7RepositoryWrapper;
import gov.ixlavia.transformer.rimlibrary.TimeSpan;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.common.adapter.AdapterFactory;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message;

/**
 * Time span observation collector that skips patient identifiers of the requesting facility
 * 
 */
public class TimeSpanSansRequestorObservationCollector extends DefaultObservationCollector {
  /**
   * Create a collector for the given domain that adapts its messages with the given adapter factory.
   * 
   * @param domain
   * @param adapterFactory
   */
  public TimeSpanSansRequestorObservationCollector(String domain, AdapterFactory adapterFactory) {
    super(domain, adapterFactory);
  }
  
  /**
   * Retrieve the messages in the time span for the template part before the first '~', or none
   * when the patient identifier's domain ends with the requesting facility.
   * 
   * @param pid
   * @param template
   * @param rangeStart
   * @param rangeStop
   * @param requestingFacility
   * @throws Exception
   */
  protected HL7Message[] getMessages(PatientIdentifier pid, String template, String rangeStart,
                                     String rangeStop, String requestingFacility) throws Exception {
    // The facility must follow a '/' at the end of the domain. For example, domain "a/500" with
    // facility "500" returns nothing, while "a/1500" with "500" is still queried.
    if (!pid.getDomain().endsWith("/" + requestingFacility)) {
      HL7RepositoryWrapper repo = new HL7RepositoryWrapper(getDomain());
      TimeSpan ts = new TimeSpan(rangeStart, rangeStop);
      // Only the text before the first '~' names the template. "A~B" queries "A", and a name with
      // no '~' is used whole.
      return repo.getMessagesInTimeSpan(template.split("~", 2)[0], pid, ts);
    }

    // An empty array rather than null, so the caller's loop simply adds nothing.
    return new HL7Message[0];
  }
}
