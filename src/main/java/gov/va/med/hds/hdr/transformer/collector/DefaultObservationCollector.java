package gov.va.med.hds.hdr.transformer.collector;

import gov.ixlavia.transformer.hl7adapters.hl7repository.HL7RepositoryWrapper;
import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.common.adapter.Adapter;
import gov.va.med.hds.hdr.common.adapter.AdapterFactory;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message;

import java.util.Collection;

/**
 * This default observation collector uses an HL7 repository to retrieve HL7 messages. The adapter
 * factory it holds is used to create the adapters for converting the HL7 messages into observation
 * model objects.
 *
 * @see HL7RepositoryWrapper
 *
 */
public class DefaultObservationCollector implements ObservationCollector {
  private String domain = null;
  protected AdapterFactory adapterFactory = null;
  
  /**
   * Create a collector for the given domain that adapts its messages with the given adapter factory.
   * 
   * @param domain
   * @param adapterFactory
   */
  public DefaultObservationCollector(String domain, AdapterFactory adapterFactory) {
    super();
    
    // Both values go through the setters. Subclasses keep this (String, AdapterFactory)
    // constructor because ObservationCollectorFactory looks it up by reflection.
    setDomain(domain);
    setAdapterFactory(adapterFactory);
  }
  
  /**
   * Retrieve the patient's messages and add the adapted observations to the given collection.
   * 
   * @param observations
   * @param pid
   * @param template
   * @param rangeStart
   * @param rangeEnd
   * @param requestingFacility
   * @throws Exception
   */
  public void getObservations(Collection<Object> observations, PatientIdentifier pid,
                              String template, String rangeStart, String rangeEnd,
                              String requestingFacility)
    throws Exception {
    
    // Subclasses override only getMessages, so the retrieval strategy changes while this adapting
    // loop stays shared.
    HL7Message[] messages = getMessages(pid, template, rangeStart, rangeEnd, requestingFacility);
    // One adapter serves every message. Each result is read right after adapt(), before the next
    // setInput replaces the input.
    Adapter adapter = adapterFactory.createAdapter();
    
    for (int i = 0; i < messages.length; i++) {
      adapter.setInput(messages[i]);
      adapter.adapt();
      // One entry is added per message, in repository order. An empty array adds nothing.
      observations.add(adapter.getResult());
    }
  }
  
  /**
   * Retrieve all of the patient's messages for the template from the HL7 repository.
   * 
   * @param pid
   * @param template
   * @param rangeStart
   * @param rangeStop
   * @param requestingFacility
   * @return
   * @throws Exception
   */
  protected HL7Message[] getMessages(PatientIdentifier pid, String template, String rangeStart,
                                     String rangeStop, String requestingFacility)
    throws Exception {
    
    // A new wrapper is built for the domain on each call. This version ignores the range and the
    // requesting facility and returns every message for the template.
    HL7RepositoryWrapper repo = new HL7RepositoryWrapper(getDomain());
    return repo.getMessages(template, pid);
  }
  
  public String getDomain() {
    return domain;
  }
  
  public void setDomain(String domain) {
    this.domain = domain;
  }
  
  protected AdapterFactory getAdapterFactory() {
    return adapterFactory;
  }
  
  protected void setAdapterFactory(AdapterFactory adapterFactory) {
    this.adapterFactory = adapterFactory;
  }
} // end DefaultObservationCollector class
