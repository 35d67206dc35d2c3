/*
 * Rule-driven decisions about a failed message: whether to reprocess it, and its error texts.
 */
package gov.va.med.hds.hdr.service.rules;

import gov.va.med.hds.hdr.service.Service;

public interface RulesEngine extends Service {

    public boolean reprocessErroredMessage(Exception e);
    
    public String[] getErrorMessages(Exception e);
}
