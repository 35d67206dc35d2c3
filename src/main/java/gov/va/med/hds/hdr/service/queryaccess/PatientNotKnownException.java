/*
 * Query access failure for an unknown patient, thrown by ClinicalQueryAccessImpl directly or
 * recorded in its ExceptionList alongside other errors.
 */
package gov.va.med.hds.hdr.service.queryaccess;

public class PatientNotKnownException 
       extends QueryAccessException {

	public PatientNotKnownException() {
	}

	public PatientNotKnownException(String message) {
		super(message);
	}

	public PatientNotKnownException(Throwable cause) {
		super(cause);
	}

	public PatientNotKnownException(String message, Throwable cause) {
		super(message, cause);
	}

    public static void main(String[] args) {
 
    }

}
