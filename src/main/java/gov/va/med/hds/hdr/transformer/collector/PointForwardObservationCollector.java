package gov.va.med.hds.hdr.transformer.collector;

import gov.ixlavia.transformer.hl7adapters.hl7repository.HL7RepositoryWrapper;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.common.adapter.AdapterFactory;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message;

/**
 * Point and Forward messages collector
 * 
 */
public class PointForwardObservationCollector extends DefaultObservationCollector {
  /**
   * Create a collector for the given domain that adapts its messages with the given adapter factory.
   * 
   * @param domain
   * @param adapterFactory
   */
  public PointForwardObservationCollector(String domain, AdapterFactory adapterFactory) {
    // This constructor signature is the one ObservationCollectorFactory calls by reflection.
    super(domain, adapterFactory);
  }
  
  /**
   * Retrieve the patient's messages for the template from rangeStart forward.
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
    throws Exception {
    
    HL7RepositoryWrapper repo = new HL7RepositoryWrapper(getDomain());
    // Only rangeStart limits the query. rangeStop and requestingFacility are ignored, so messages
    // run from rangeStart onward with no end.
    return repo.getMessagesPointForward(template, pid, rangeStart);
  }
}
