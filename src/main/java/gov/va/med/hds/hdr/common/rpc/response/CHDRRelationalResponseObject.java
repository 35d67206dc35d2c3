/*
 * Adds a map of relational observations to the base response holder, kept exactly as set.
 */
package gov.va.med.hds.hdr.common.rpc.response;

import java.util.AbstractMap;

public class CHDRRelationalResponseObject extends CHDRResponseObject{
    /**
     * Stays null until the setter runs.
     */
    private AbstractMap relationalObservations = null;

    public AbstractMap getRelationalObservations() {
        return relationalObservations;
    }

    public void setRelationalObservations(AbstractMap aRelationalObservations) {
        relationalObservations = aRelationalObservations;
    }
}
