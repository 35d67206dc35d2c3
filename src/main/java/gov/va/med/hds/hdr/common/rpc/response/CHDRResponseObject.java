/*
 * Holds a response's observation text and its error list as plain mutable fields, set and read
 * through getters and setters.
 */
package gov.va.med.hds.hdr.common.rpc.response;

import java.util.ArrayList;

public class CHDRResponseObject {
    private String observations = null;
    /**
     * Null until setErrors runs, and getErrors returns null until then.
     */
    private ArrayList errors = null;

    public CHDRResponseObject() {
    }

    public ArrayList getErrors() {
        return errors;
    }

    public void setErrors(ArrayList aErrors) {
        errors = aErrors;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String aObservation) {
        observations = aObservation;
    }
}
