/*
 * Runs a patient observations query. execute reads the ICN, time range and requesting facility
 * from the request and asks the domain's ClinicalQueryAccess service for matching observations.
 * The domain's adapter factory converts them, and the collection goes to
 * buildObservationsDocument.
 */
package gov.va.med.hds.hdr.common.rpc.command.queryaccess;

import gov.ixlavia.common.properties.PropertyElement;
import gov.va.med.hds.hdr.common.rpc.command.CommandExecutionException;
import gov.va.med.hds.hdr.service.ServiceLocator;
import gov.va.med.hds.hdr.service.queryaccess.ClinicalQueryAccess;

import java.util.Collection;

import org.dom4j.Document;

public class PatientObservationsByTypeAndTimespanCommand extends AbstractQueryAccessCommand {

    public PatientObservationsByTypeAndTimespanCommand(PropertyElement entryPoint) {

        super(entryPoint);
    }

    public Object execute(Document request) throws CommandExecutionException {
        try {
            String template = getTemplate();
            ClinicalQueryAccess cqa = ServiceLocator.getInstance()
                    .getClinicalQueryAccessService(getDomain());
            Collection c = cqa.getPatientObservations(getICN(request), template, getStartTime(request),
                    getStopTime(request), getRequestingFacility(request), createAdapterFactory(getDomain()));
            return buildObservationsDocument(c);
        } catch (Exception e) {
            throw new CommandExecutionException("An error occurred while executing the command.", e);
        }
    }
}
