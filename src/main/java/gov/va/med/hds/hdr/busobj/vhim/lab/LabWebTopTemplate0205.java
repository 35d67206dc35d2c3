/*
 * Template whose observations are LabTest objects: it reads patient identifiers from the first
 * observation and stores every observation through a laboratory DAO looked up by template name.
 */
package gov.va.med.hds.hdr.busobj.vhim.lab;

import gov.va.med.hds.hdr.busobj.vhim.common.Template;
import gov.va.med.hds.hdr.service.ServiceLocator;
import gov.va.med.hds.hdr.service.dao.DAOFactory;
import gov.va.med.hds.hdr.service.dao.LaboratoryDAO;

@SuppressWarnings("serial")
public class LabWebTopTemplate0205<T> extends Template {
    public LabWebTopTemplate0205() {
        // The no-argument constructor fixes the template name, which store later uses to pick the
        // DAO factory.
        this("DNS:vhim.gov/LabWebTopTmpl0205");
    }

    public LabWebTopTemplate0205(String templateName) {
        super(templateName);
    }

    public String getLocalId() {
        String localId = null;
        // Only the first observation is read; with none, the result is null.
        if (observations != null && observations.size() > 0) {
            LabTest labTest = (LabTest)observations.get(0);
            localId = labTest.getPatientVisit().getPatientId().getId();
        }
        return localId;
    }
    
    public String getPidDomain() {
        String pidDomain = null;
        if (observations != null && observations.size() > 0) {
            LabTest labTest = (LabTest) observations.get(0);
            pidDomain = labTest.getPatientVisit().getPatientId().getDomain();
            // A domain containing a slash is cut to its second segment, e.g. "x/y/z" gives "y".
            if (pidDomain != null && pidDomain.contains("/")) {
                pidDomain = pidDomain.split("/")[1];
            }
        }

        return pidDomain;
    }

    public String getClinicalId() {
        // Stays empty when there are no observations; otherwise joins patient id, unshortened
        // domain, accession extension and clinically relevant date with hyphens.
        StringBuffer clinicalId = new StringBuffer();

        if (observations != null && observations.size() > 0) {
            LabTest labTest = (LabTest)observations.get(0);
            clinicalId.append(labTest.getPatientVisit().getPatientId().getId())
                      .append("-")
                      .append(labTest.getPatientVisit().getPatientId().getDomain())
                      .append("-")
                      .append(labTest.getAccessionId().getExtValue())
                      .append("-")
                      .append(getClinicallyRelevantDate());
        }

        return clinicalId.toString();
    }
    
    public void store() throws Exception {
        // The factory is chosen by this template's name.
        DAOFactory factory = ServiceLocator.getInstance().getDAOFactory(getTemplateName());
        LaboratoryDAO dao = factory.createLaboratoryDAO();
        dao.storeLabTests(observations);
    }
}
