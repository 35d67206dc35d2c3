package gov.va.med.hds.hdr.busobj.patient;

/**
 * Thrown when an exception occurs when building a Patient business
 * object.
 */
public class PatientBuilderException extends Exception {

    private static final String DEFAULT_MSG =
        "Building the patient from the underlying data failed.";

    /**
     * PatientBuilderException initialized with DEFAULT_MSG.
     */
    public PatientBuilderException() {
        super(DEFAULT_MSG);
    }

    /**
     * PatientBuilderException initialized with message.
     * @param message String
     */
    public PatientBuilderException(String message) {
        super(message);
    }

    /**
     * PatientBuilderException initialized with cause.
     * @param cause Throwable
     */
    public PatientBuilderException(Throwable cause) {
        // The message stays DEFAULT_MSG rather than the cause's message, so the cause must be read
        // to see what went wrong.
        super(DEFAULT_MSG, cause);
    }

    /**
     * PatientBuilderException initialized with message & cause.
     * @param message String
     * @param cause Throwable
     */
    public PatientBuilderException(String message, Throwable cause) {
        super(message, cause);
    }
}
