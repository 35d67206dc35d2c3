package gov.va.med.hds.hdr.busobj.patient;

/**
 * Checked exception for patient data that lacks what a patient needs, such as an identifier.
 */
public class InvalidPatientDataException extends Exception {

    private static final String DEFAULT_MESSAGE = "The patient data is invalid.";

    public InvalidPatientDataException() {
        super(DEFAULT_MESSAGE);
    }

    public InvalidPatientDataException(String message) {
        super(message);
    }

    public InvalidPatientDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidPatientDataException(Throwable cause) {
        super(DEFAULT_MESSAGE, cause);
    }
}
