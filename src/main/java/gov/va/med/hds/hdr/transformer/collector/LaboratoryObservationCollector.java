package gov.va.med.hds.hdr.transformer.collector;

import gov.va.med.hds.hdr.busobj.patient.PatientIdentifier;
import gov.va.med.hds.hdr.busobj.vhim.lab.LabTest;
import gov.va.med.hds.hdr.common.adapter.Adapter;
import gov.va.med.hds.hdr.common.adapter.AdapterFactory;
import gov.va.med.hds.hdr.service.ServiceLocator;
import gov.va.med.hds.hdr.service.dao.DAOFactory;
import gov.va.med.hds.hdr.service.dao.LaboratoryDAO;
import gov.va.med.hds.hdr.service.dao.PatientDAO;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * This observation collector uses the Laboratory DAO to retrieve LabTest BOs. The adapter factory
 * passed in is used to convert the LabTests into Laboratory entries.
 *
 */
public class LaboratoryObservationCollector extends DefaultObservationCollector
{

  /**
   * Create a collector for the given domain that adapts its lab tests with the given adapter factory.
   * 
   * @param domain
   * @param adapterFactory
   */
  public LaboratoryObservationCollector(String domain, AdapterFactory adapterFactory) {
    super(domain, adapterFactory);
  }
  
  /**
   * Retrieve the patient's LabTests in the range and add the adapted laboratory entries.
   * 
   * @param observations
   * @param pid
   * @param template
   * @param rangeStart
   * @param rangeEnd
   * @param requestingFacility
   * @throws Exception
   */
  public void getObservations(Collection<Object> observations, PatientIdentifier pid, String template,
                              String rangeStart, String rangeEnd, String requestingFacility)
    throws Exception
  {
    // This override takes the DAO path instead of the HL7 repository, so getMessages is not called
    // here. The lab DAO comes from the template's factory, and the patient DAO from the default
    // factory.
    DAOFactory factory = ServiceLocator.getInstance().getDAOFactory(template);
    LaboratoryDAO dao = factory.createLaboratoryDAO();
    PatientDAO patientDao = ServiceLocator.getInstance().getDAOFactory().createPatientDAO();
    
    //correlate the patient id into this collector's domain
    PatientIdentifier cid = patientDao.getCorreledId(pid, getDomain());
    
    // cid must be non-null, or cid.getDomain() throws NullPointerException.
    patientDao.findNationalIdByPatientId(pid, cid.getDomain());
    
    // Lab tests are found by the caller's pid and the requested range. The requesting facility
    // plays no part.
    Set<LabTest> labTests = dao.findLabTests(pid, rangeStart, rangeEnd);
    
    // As in the default collector, one adapter is reused and each result is read before the next
    // input is set. The set's iteration order decides the order of the observations.
    Adapter adapter = adapterFactory.createAdapter();    
    Iterator<LabTest> it = labTests.iterator();
    while ( it.hasNext() ) {
      LabTest lt = it.next();
      adapter.setInput(lt);
      adapter.adapt();
      observations.add(adapter.getResult());
    }
    
  }
} // end LaboratoryObservationCollector class
