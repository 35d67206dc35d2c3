package gov.va.med.hds.hdr.transformer.collector;

import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;

import java.util.Collection;

/**
 * ObservationCollector
 *
 */
public interface ObservationCollector {
  /**
   * Retrieve the observations for a patient and template and add them to the given collection. The
   * factory used by the collector to adapt the observations is encapsulated in the collector.
   * 
   * @param observations
   * @param pid
   * @param template
   * @param rangeStart
   * @param rangeStop
   * @param requestingFacility
   * @throws Exception
   */
  public void getObservations(Collection<Object> observations, PatientIdentifier pid,
                              String template, String rangeStart, String rangeStop,
                              String requestingFacility)
    throws Exception;
}
