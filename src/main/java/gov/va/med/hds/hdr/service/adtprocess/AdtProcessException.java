package gov.va.med.hds.hdr.service.adtprocess;

/**
 * This class is a general exception class that should be thrown by any AdtProcess class when a problem
 * occurs.  Unchecked exceptions should be wrapped into this class.
 *
 */
public class AdtProcessException extends Exception {
 
  /**
   * Checked exception, so callers must handle or declare it; the cause-taking constructors keep
   * the original failure.
   */
  public AdtProcessException() {
    super();
  }

  public AdtProcessException(String message) {
    super(message);
  }
  
  public AdtProcessException(Throwable cause) {
    super(cause);
  }

  public AdtProcessException(String message, Throwable cause) {
    super(message, cause);
  }
   
}
