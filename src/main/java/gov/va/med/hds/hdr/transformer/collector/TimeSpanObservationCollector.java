package gov.va.med.hds.hdr.transformer.collector;

import gov.ixlavia.transformer.hl7adapters.hl7repository.HL7RepositoryWrapper;
import gov.ixlavia.transformer.rimlibrary.TimeSpan;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.common.adapter.AdapterFactory;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message;

/**
 * Observation collector limited by a timespan of interest
 * 
 */
public class TimeSpanObservationCollector extends DefaultObservationCollector
{
  /**
   * Create a collector for the given domain that adapts its messages with the given adapter factory.
   * 
   * @param domain
   * @param adapterFactory
   */
  public TimeSpanObservationCollector(String domain, AdapterFactory adapterFactory) {
    // This constructor signature is the one ObservationCollectorFactory calls by reflection.
    super(domain, adapterFactory);
  }
  
  /**
   * Retrieve the patient's messages for the template between rangeStart and rangeStop.
   * 
   * @param pid
   * @param template
   * @param rangeStart
   * @param rangeStop
   * @param requestingFacility
   * @throws Exception
   */
  protected HL7Message[] getMessages(PatientIdentifier pid, String template, String rangeStart,
                                     String rangeStop, String requestingFacility)
    throws Exception
  {
    HL7RepositoryWrapper repo = new HL7RepositoryWrapper(getDomain());
    // Both range ends form one TimeSpan. requestingFacility is ignored.
    TimeSpan ts = new TimeSpan(rangeStart, rangeStop);
    return repo.getMessagesInTimeSpan(template, pid, ts);
  } 
}
