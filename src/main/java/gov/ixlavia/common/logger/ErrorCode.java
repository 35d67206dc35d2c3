/*
 * Provides a catalogue of shared ErrorCode templates and the means to turn one into a concrete
 * error. Each template pairs a code string, a MessageFormat pattern and a severity string. A
 * caller picks a static constant and calls createError with up to seven String arguments.
 * createError clones the template, may replace the clone's pattern, and fills the placeholders, so
 * the shared constant keeps its pattern text. Equality and hashing depend on the code string
 * alone, and toString joins severity, message and code into one line for logs.
 */
package gov.ixlavia.common.logger;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * Defines the Error Code value object. Provides constants for the
 * various system errors, warnings, and exceptions.  Beyond the
 * errors codes pre-defined herein, an Application Programmer
 * needs to create his/her own ErrorCode to correspond to
 * exceptions (exceptions) unique to his/her application.
 */
public class ErrorCode
  implements Serializable
{
  /**
   * Fixed stream identifier for Java serialization; while it stays unchanged, instances written
   * earlier still deserialize after compatible edits to the fields.
   */
  private static final long serialVersionUID = 6390756464334908336L;

  /**
   * A String constant for the error code.
   */
  private final String errorCode;

  /**
   * A String constant for the message severity level.
   *  <p>Valid message severity levels are:
   *  FATAL_ERROR, SEVERE_ERROR, MAJOR_ERROR, MINOR_ERROR, WARN_ERROR.
   *
   * @serial
   */
  private final String severity;

  /**
   * Default arguments used when formatting the message.
   *
   * @serial
   */
  private  String[] defaultParams = { "", "", "", "", "", "", "" };

  /**
   * Defined a default String constant used with application errors.
   * @serial
   */
  private String message;

  /**
   * Defines a String constant for Severity Level Fatal Error.
   */
  private final static String FATAL_ERROR = "01";

  /**
   * Defines a String constant for Severity Level Severe Error.
   */
  private final static String SEVERE_ERROR = "02";

  /**
   * Defines a String constant for Severity Level Major Error.
   */
  private final static String MAJOR_ERROR = "03";
  /**
   * Defines a String constant for Severity Level Minor Error.
   */
  private final static String MINOR_ERROR = "04";
  /**
   * Defines a String constant for Severity Level Warn Error.
   */
  private final static String WARN_ERROR = "05";

  /**
   * Constructor for ErrorCode.
   * @param code String representing the applications errorCode to
   * 				be associated with this error.
   * @param message String representing the applications error
   * 			message to be associated with this error.
   * @param severity String constant representing the severity level
   * 				of this error.
   */
  public ErrorCode( final String code,
                    final String message,
                    final String severity )
  {
    // A null code falls back to a fixed default; errorCode is final and set only here, so equals,
    // hashCode and toString never meet a null code.
    this.errorCode = (null != code) ? code : "00.00.001";

    // A null message is replaced by a generic unclassified text. This also covers clone, which
    // passes along a message that setMessage may have set to null.
    this.message = (null != message) ? message : "UNCLASSIFIED: Unknown Exception occurred.";

    // A null severity becomes "0", which matches none of the five severity constants; the
    // constructor does not otherwise check that severity is one of them.
    this.severity = (null != severity) ? severity : "0";
  }

  /**
   * Sets the message of this ErrorCode.
   * @param message String message
   */
  public final void setMessage( final String message )
  {
    // Message is the only field that can change after construction, and it accepts null. The
    // constants are shared instances, so calling this on one changes the pattern for every later
    // createError on that constant.
    this.message = message;
  }

  /**
   * Gets the message of this ErrorCode.
   * @return String message of this ErrorCode
   */
  public final String getMessage()
  {
    // On a constant this returns the raw pattern with placeholders such as {0}; on an instance
    // returned by createError it returns the formatted text.
    return this.message;
  }

  /**
   * Gets the errorCode of this ErrorCode.
   * @return String errorCode of this ErrorCode
   */
  public final String getErrorCode()
  {
    // The code string is the only input to equals and hashCode.
    return this.errorCode;
  }

  /**
   * Gets the severity of this ErrorCode.
   * @return String severity of this ErrorCode
   */
  public final String getSeverity()
  {
    // Returns severity exactly as given: one of "01" to "05" for every constant in this class, or
    // "0" when the constructor received null.
    return this.severity;
  }

  /**
   * createError creates a deep copy of this ErrorCode and
   * taking a String paramater that overrides the message.
   * @param message The message associated with this error.
   * @param params Arguments accompaning this error.
   * @return ErrorCode A deep copy of this ErrorCode.
   */
  public final ErrorCode createError( final String message,
                                      final String[] params )
  {
    // Work on a copy so arguments from earlier calls do not leak into later ones
    final String[] args = this.defaultParams.clone();

    // A null params array keeps all seven defaults, so each placeholder in the pattern renders as
    // an empty string.
    if ( null != params )
    {
      // Copies params over the front of the defaults, and positions past params.length stay empty.
      // An array longer than seven makes System.arraycopy throw ArrayIndexOutOfBoundsException.
      // Null entries are copied as null, and MessageFormat writes them as the text null.
      System.arraycopy( params, 0, args, 0, params.length );
    }

    // Formatting happens on a fresh instance, so the template, often a shared static constant,
    // keeps its placeholders for the next caller. The copy carries over the template's code and
    // severity.
    final ErrorCode error = (ErrorCode) this.clone();

    // An override replaces the pattern only on the copy. It still goes through MessageFormat
    // below, so it may use {0} to {6} and must double any literal apostrophe.
    if ( null != message )
    {
      error.setMessage( message );
    }

    // MessageFormat replaces {n} with args[n]; every argument is a String, so it is inserted as
    // is, with no number or date formatting. Example: UNCL_013 with params {"load", "x"} becomes
    // "Illegal Argument on call to load(x).", and with null params "Illegal Argument on call to
    // ().". A doubled apostrophe yields one apostrophe, and a placeholder above {6} has no
    // argument and is written back as literal text.
    error.setMessage( MessageFormat.format( error.getMessage(), (Object[]) args ) );

    // The result equals its template, because equals compares only the code, and the two share a
    // hash code.
    return error;
  }

  /**
   * createError creates a deep copy of this ErrorCode.
   * @param params Arguments accompaning this error.
   * @return ErrorCode A deep copy of this ErrorCode.
   */
  public final ErrorCode createError( final String[] params )
  {
    // Passes a null message, so the template's own pattern is the one formatted.
    return this.createError( null, params );
  }

  /**
   * clone event override returns a deep copy of this ErrorCode.
   * @return Object A deep copy of this ErrorCode.
   */
  public Object clone()
  {
    // Builds the copy through the constructor instead of Object.clone, so no Cloneable interface
    // or CloneNotSupportedException is involved. The copy gets its own seven-entry defaultParams
    // from the field initializer, and a null message on the source becomes the default text.
    return new ErrorCode( this.errorCode, this.message, this.severity );
  }

  /**
   * equals event override returns true if other object is an ErrorCode
   * with the same error code, false otherwise.
   * @param obj The object to which this ErrorCode is to be compared.
   * @return Boolean True if other object is equals to this ErrorCode,
   * 				   false otherwise.
   */
  public boolean equals( Object obj )
  {
    // instanceof is false for null, so equals(null) returns false before any field is read.
    if ( !(obj instanceof ErrorCode) )
    {
      return false;
    }

    // The cast cannot fail here because the instanceof check above has passed.
    final ErrorCode error = (ErrorCode) obj;

    // Object.equals is reference identity here, so the same instance skips the code comparison.
    if ( !super.equals( obj ) )
    {
      // Distinct instances are equal exactly when their code strings match, whatever their message
      // or severity. PIDS_019 and ADT_001 share one pattern but have different codes, so they are
      // unequal.
      return this.errorCode.equals( error.getErrorCode() );
    }

    // Reached only when obj is this very instance.
    return true;
  }

  /**
   * Returns a hash code consistent with equals, based on the error code.
   * @return int hash code of this ErrorCode
   */
  public int hashCode()
  {
    // Hashes the same field that equals compares, so equal instances always hash alike and work as
    // keys in hash-based collections.
    return this.errorCode.hashCode();
  }

  /**
   * Returns a String representation of this ErrorCode.
   * @return String A String representation of this ErrorCode.
   */
  public String toString()
  {
    // For UNCL_001 this yields "01: Initialized Interceptors failed.; error code: 00.01.001". The
    // StringBuffer constructor would throw on a null severity, which the constructor rules out,
    // and a message set to null prints as null.
    return new StringBuffer( this.severity ).append( ": " ).append( this.message ).append( "; error code: " ).append( this.errorCode ).toString();
  }

    /**
     * Defines an ErrorCode value object for Unclassifed Errors independent
     * of any application.
     */
    public final static ErrorCode UNCL_000 = new ErrorCode( "00.03.000",
                                                   "Unexpected Unclassified exception: {0}.",
                                                   MAJOR_ERROR );

    /**
     * Has no placeholders, so createError returns this text unchanged whatever arguments it is
     * given; severity is the fatal level "01".
     */
    public final static ErrorCode UNCL_001 = new ErrorCode( "00.01.001",
                                                   "Initialized Interceptors failed.",
                                                   FATAL_ERROR );

    /**
     * The single argument {0} carries the loader's detail text; with no arguments the pattern ends
     * right after the colon and space.
     */
    public final static ErrorCode UNCL_003 = new ErrorCode( "00.02.003",
                                                   "MessageLoaderException: {0}",
                                                   SEVERE_ERROR );
    /**
     * Takes one argument, appended directly after the word Exception with a space.
     */
    public final static ErrorCode UNCL_005 = new ErrorCode( "00.03.005", "AccessDecision Object Exception {0}",
					   MAJOR_ERROR );

    /**
     * Two arguments: {0} is the main detail and {1} appears inside parentheses, so leaving {1} out
     * renders "()".
     */
    public static final ErrorCode UNCL_007 = new ErrorCode("00.05.007",
                                                           "Transformer shutdown error: {0} ({1}).",
                                                           WARN_ERROR);

    /**
     * {0} names the thread and {1} the item being parsed; both are plain String inserts.
     */
    public static final ErrorCode UNCL_009 = new ErrorCode("00.05.009",
                                                           "Thread {0} terminated during parse of {1}.",
                                                           WARN_ERROR);

    /**
     * No placeholders; any params passed to createError are ignored in the output.
     */
    public static final ErrorCode UNCL_011 = new ErrorCode("00.03.011",
                                                           "Unable to send e-mail.",
                                                           MAJOR_ERROR);

    /**
     * {0} is placed before the parentheses and {1} inside them, so one argument alone renders as
     * "name()."
     */
    public static final ErrorCode UNCL_013 = new ErrorCode("00.03.013",
                                                           "Illegal Argument on call to {0}({1}).",
                                                           MAJOR_ERROR);

    /**
     * The double quotes are ordinary characters to MessageFormat and appear as written; there are
     * no placeholders to fill.
     */
    public static final ErrorCode UNCL_015 = new ErrorCode("00.01.015",
                                                           "MessageDigest - No Algorithm Found \"SHA-1\"",
                                                           FATAL_ERROR);

    /**
     * Defines an ErrorCode value object for General Messaging Errors.
     */
    public final static ErrorCode GENM_000 = new ErrorCode( "01.03.000",
                                                   "Unexpected General Message exception: {0}.",
                                                   MAJOR_ERROR );
    /**
     * Two arguments separated by a colon: {0} is the location and {1} the detail.
     */
    public final static ErrorCode GENM_001 = new ErrorCode( "01.03.001", "Exception caught at {0}: {1}",
                                                   MAJOR_ERROR );

    /**
     * The concatenation produces one pattern; {0} lands in the first sentence and the second
     * sentence is fixed text.
     */
    public static final ErrorCode GENM_003 = new ErrorCode("01.02.003",
                                                           "Cannot Access the HL7 File Processing Directory, {0}. " +
                                                           "Check directory access permissions.",
                                                           SEVERE_ERROR);

    /**
     * No placeholders; the message is fixed at the severe level "02".
     */
    public static final ErrorCode GENM_005 = new ErrorCode("01.02.005",
                                                           "Problem encountered while processing files",
                                                           SEVERE_ERROR);


    /**
     * {0} is appended after the colon, so calling with no arguments ends the message with "ID: ".
     */
    public static final ErrorCode GENM_007 = new ErrorCode("01.02.007",
                                                           "Exception Occurred While removing file ID: {0}",
                                                           SEVERE_ERROR);

    /**
     * Fixed text at the major level "03"; arguments have no effect.
     */
    public static final ErrorCode GENM_009 = new ErrorCode("01.03.009",
                                                           "Exception loading properties for FileHandler",
                                                           MAJOR_ERROR);

    /**
     * No placeholders; severity is major.
     */
    public static final ErrorCode GENM_011 = new ErrorCode("01.03.011",
                                                           "FileHandlerMgr sleep is interrupted.",
                                                           MAJOR_ERROR);

    /**
     * Fixed text; createError only copies it.
     */
    public static final ErrorCode GENM_013 = new ErrorCode("01.03.013",
                                                           "Error occurred during shutdown process",
                                                           MAJOR_ERROR);

    /**
     * Fixed text with no placeholders.
     */
    public static final ErrorCode GENM_015 = new ErrorCode("01.03.015",
                                                           "fileKey not found",
                                                           MAJOR_ERROR);


    /**
     * No placeholders; any arguments are dropped.
     */
    public static final ErrorCode GENM_017 = new ErrorCode("01.03.017",
                                                           "Exception occurred while refreshing HL7 Threads",
                                                           MAJOR_ERROR);


    /**
     * Fixed text at the major level.
     */
    public static final ErrorCode GENM_019 = new ErrorCode("01.03.019",
                                                           "Problem during examination of tracking file.",
                                                           MAJOR_ERROR);
    /**
     * Two arguments: {0} is the old name and {1} the new one, in that order.
     */
    public static final ErrorCode GENM_021 = new ErrorCode("01.03.021",
							   "FAILED To Renamed File: {0} to: {1}.", MAJOR_ERROR);


    /**
     * Built from two string pieces; {0} is the only placeholder and sits near the end.
     */
    public static final ErrorCode GENM_023 = new ErrorCode("01.03.023",
                                                  "Security problem encountered while attempting " +
                                                  "to move processed file {0}.",
                                                  MAJOR_ERROR);

    /**
     * {0} follows the word occurred with no punctuation and {1} follows at, so both read as free
     * text.
     */
    public static final ErrorCode GENM_025 = new ErrorCode("01.03.025",
                                                           "Error occurred {0} at {1}",
                                                           MAJOR_ERROR);

    /**
     * One argument, appended after the colon.
     */
    public static final ErrorCode GENM_027 = new ErrorCode("01.03.027",
                                                           "Unable to deleted tracking file: {0}",
                                                           MAJOR_ERROR);

    /**
     * Three arguments: {0} is the field, {1} follows "#=" and {2} follows "map="; the hash sign is
     * not special to MessageFormat.
     */
    public static final ErrorCode GENM_029 = new ErrorCode("01.05.029",
                                                           "No value found in field {0} #={1} map={2}",
                                                           WARN_ERROR);

    /**
     * The newline before {0} puts the argument on its own line; severity is the warning level
     * "05".
     */
    public static final ErrorCode GENM_031 = new ErrorCode("01.05.031",
                                                           "Unable to process the message:\n{0}.",
                                                           WARN_ERROR);

    /**
     * {0} and {1} are separated by a colon and space, and a final period closes the text.
     */
    public static final ErrorCode GENM_033 = new ErrorCode("01.03.033",
                                                           "Exception when calling {0}: {1}.",
                                                           MAJOR_ERROR);


    
    /**
     * Defines an ErrorCode value object for HL7 Specific
     * Messaging Errors.
     */
    public final static ErrorCode HL7M_000 = new ErrorCode( "02.03.000",
                                                   "Unexpected HL7 exception: {0}.",
                                                   MAJOR_ERROR );
    /**
     * One argument, placed between the dash and the closing period.
     */
    public static final ErrorCode HL7M_003 = new ErrorCode("02.03.003",
                                                           "HL7RepositoryException caught - {0}.",
                                                           MAJOR_ERROR);
    /**
     * {0} sits between two fixed words, so with no argument the text reads "Invalid  parameter."
     * with a double space.
     */
    public final static ErrorCode HL7M_009 = new ErrorCode( "02.03.009", "Invalid {0} parameter.", MAJOR_ERROR );

    /**
     * The newline and leading space put {0} on an indented second line.
     */
    public final static ErrorCode HL7M_011 = new ErrorCode( "02.03.011", "Unable to send application ack for:\n {0}.",
					   MAJOR_ERROR );

    /**
     * {0} follows a newline, so the detail prints on its own line.
     */
    public final static ErrorCode HL7M_013 = new ErrorCode( "02.03.013", "Expected CA not received.\n{0}", MAJOR_ERROR );

    /**
     * Two pieces joined into one pattern; {0} is the expected value and {1} the received one.
     */
    public final static ErrorCode HL7M_015 = new ErrorCode( "02.03.015",
					   "CA received for the incorrect message.  " + "Control id expected: {0};Control id received: {1}.",
					   MAJOR_ERROR );

    /**
     * Defines an ErrorCode value object for Other channel specific
     * Message errors.
     */
    public static final ErrorCode OTHM_000 = new ErrorCode("04.03.000",
                                                           "Unexpected Other Message exception: {0}.",
                                                           MAJOR_ERROR);


     /**
      * {0} starts the sentence and {1} ends it, both as plain text.
      */
     public static final ErrorCode OTHM_001 = new ErrorCode("04.03.001",
                                                            "{0} caught when calling {1}.",
                                                            MAJOR_ERROR);

     /**
      * Five arguments, in order {0} to {4}; all fit within the seven defaults createError
      * provides.
      */
     public static final ErrorCode OTHM_003 = new ErrorCode("04.03.003",
                                                            "The {0} record {1} at facility {2} with encounter " +
                                                            "date {3} in file {4} is an exact duplicate of an " +
                                                            "existing record",
                                                            MAJOR_ERROR);
     /**
      * {0} is glued directly to the word RepositoryWrapper with no space, then {1} and {2} follow.
      */
     public static final ErrorCode OTHM_005 = new ErrorCode("04.03.005",
                                                            "Error in {0}RepositoryWrapper.insertRecord on record" +
                                                            " number {1} in file {2}.",
                                                            MAJOR_ERROR);
     /**
      * Severity is the minor level "04"; {0} and {1} are the field count and the file.
      */
     public static final ErrorCode OTHM_007 = new ErrorCode("04.04.007",
                                                            "Incorrect number of fields: {0} in file {1}.",
                                                            MINOR_ERROR);
     /**
      * Four arguments, {0} to {3}, filled from the same positions in params.
      */
     public static final ErrorCode OTHM_009 = new ErrorCode("04.03.009",
                                                            "Cannot handle potential duplicate record {0} " +
                                                            "at facility {1} with encounter date {2} in file {3}.",
                                                            MAJOR_ERROR);
     /**
      * {0} sits between fixed words, so a missing argument leaves a double space.
      */
     public static final ErrorCode OTHM_011 = new ErrorCode("04.03.011",
                                                            "Problem encountered finding duplicate {0} messages.",
                                                            MAJOR_ERROR);



    /**
     * Defines an ErrorCode value object for Graph specific
     * Errors.
     */
    public static final ErrorCode GRPH_000 = new ErrorCode( "05.03.000",
					   "Unexpected Graph exception: {0}.",
					   MAJOR_ERROR );

    /**
     * No placeholders; severity is fatal.
     */
    public static final ErrorCode GRPH_001 = new ErrorCode( "05.01.001",
					   "Cannot initialize GraphCollectionMgr.",
                         FATAL_ERROR );
    /**
     * The doubled apostrophes each render as one apostrophe, so {0} prints wrapped in single
     * quotes, for example 'graph.xml'.
     */
    public static final ErrorCode GRPH_003 = new ErrorCode("05.03.003",
                                                           "An error occured while loading mapping file ''{0}''.",
                                                           MAJOR_ERROR);

    /**
     * Both {0} and {1} are wrapped in doubled apostrophes and print inside single quotes.
     */
    public static final ErrorCode GRPH_005 = new ErrorCode( "05.03.005",
					   "An error occured while doing mapping for node ''{0}'' with value ''{1}''." ,
					   MAJOR_ERROR );

    /**
     * Like GRPH_005 but with only {0}, again printed inside single quotes.
     */
    public static final ErrorCode GRPH_007 = new ErrorCode( "05.03.007",
					   "An error occured while doing mapping for node ''{0}''." ,
					   MAJOR_ERROR );

    /**
     * No placeholders; severity is the warning level.
     */
    public static final ErrorCode GRPH_009 = new ErrorCode( "05.05.009",
					   "The GraphCollectionCORBAFacade delegate generated an application exception.",
                         WARN_ERROR );

    /**
     * {0} and {1} are filled in; the rest, including the double-quoted PARENT and the word true,
     * is fixed text.
     */
    public static final ErrorCode GRPH_011 = new ErrorCode( "05.05.011",
					   "CorrelationMgrImpl trying addGraphs call with parameters: " +
                         "{0}, SubCollectionType.PERSON, {1}, \"PARENT\", true" ,
                         WARN_ERROR );

    /**
     * One argument, placed after the word for.
     */
    public static final ErrorCode GRPH_013 = new ErrorCode( "05.05.013",
					   "Wrong policy for {0}" ,
                         WARN_ERROR );

    /**
     * {0} sits before the word domain.
     */
    public static final ErrorCode GRPH_015 = new ErrorCode( "05.03.015",
					   "Problem encountered during getGraph operation at {0} domain." ,
					   MAJOR_ERROR );

    /**
     * Fixed text at the major level.
     */
    public static final ErrorCode GRPH_017 = new ErrorCode( "05.03.017",
					   "Problem converting vector of graphs to array.",
					   MAJOR_ERROR );

    /**
     * Only {1} appears, so the second entry of params supplies the text and the first entry is not
     * shown.
     */
    public static final ErrorCode GRPH_019 = new ErrorCode( "05.05.019",
					   "Unable to create GraphCollection: {1}.",
                         WARN_ERROR );

    /**
     * No placeholders; severity is the warning level.
     */
    public static final ErrorCode GRPH_021 = new ErrorCode( "05.05.021",
					   "Unable to add edge to graph.",
                         WARN_ERROR );

    /**
     * Fixed warning text; arguments are ignored.
     */
    public static final ErrorCode GRPH_023 = new ErrorCode( "05.05.023",
					   "Skipping Privacy checking.",
                         WARN_ERROR );
    /**
     * Defines an ErrorCode value object for Clinical Graph specific
     * Errors.
     */

    public static final ErrorCode CLIN_000 = new ErrorCode("06.03.000",
                                                           "Unexpected Clinical Graph exception: {0}",
                                                           MAJOR_ERROR);

    /**
     * The newline puts {0} on the line below the fixed text.
     */
    public static final ErrorCode CLIN_001 = new ErrorCode( "06.05.001",
					   "Problem inserting field to DomainValue\n{0}",
                         WARN_ERROR );

    /**
     * One argument after the colon, at the warning level.
     */
    public static final ErrorCode CLIN_003 = new ErrorCode( "06.05.003",
					   "Could not create Domain value: {0}",
					   WARN_ERROR );

    /**
     * {0} is the type inserted mid-sentence; the rest is fixed.
     */
    public static final ErrorCode CLIN_005 = new ErrorCode("06.03.005",
                                                           "Unable to convert message to graph: type {0} not converted/processed.",
                                                           MAJOR_ERROR);
    /**
     * Four arguments, {0} to {3}, each after its own label and equals sign.
     */
    public static final ErrorCode CLIN_007 = new ErrorCode("06.03.007",
                                                           "Unable to convert message to graph: message control ID={0}, facility ID={1}, database clinical ID={2}, template name={3}.",
                                                           MAJOR_ERROR);
    /**
     * {0} is glued into the sentence, then {1} to {3} follow their labels.
     */
    public static final ErrorCode CLIN_009 = new ErrorCode("06.03.009",
                                                           "Unable to convert {0} message to graph: message type={1}, clinical date={2}, record number={3}.",
                                                           MAJOR_ERROR);
    /**
     * The newline puts {0} on its own line.
     */
    public static final ErrorCode CLIN_011 = new ErrorCode("06.03.011",
                                                           "clinicalId is null during de-duplication:\n{0}",
                                                           MAJOR_ERROR);
    /**
     * Fixed warning text with no placeholders.
     */
    public static final ErrorCode CLIN_013 = new ErrorCode("06.05.013",
                                                           "Access to record is not allowed.",
                                                           WARN_ERROR);
    /**
     * Fixed warning text with no placeholders.
     */
    public static final ErrorCode CLIN_015 = new ErrorCode("06.05.015",
                                                           "Qualifier is not allowed.",
                                                           WARN_ERROR);

    /**
     * Defines an ErrorCode value object for Person Graph specific
     * Errors.
     */
    public static final ErrorCode PRSN_000 = new ErrorCode("07.03.000",
                                                           "Unexpected Person Graph exception: {0}.",
                                                           MAJOR_ERROR);

    /**
     * Several concatenated sentences form one pattern, and {0} is the only placeholder; severity
     * is the warning level.
     */
    public static final ErrorCode PRSN_001 = new ErrorCode("07.05.001",
                                                           "Merge on domain {0} unable to perform corresponding " +
                                                           "move on parent domain.  This is likely because one " +
                                                           "of the IDs was not found at the parent domain.  " +
                                                           "That is not an error",
                                                           WARN_ERROR);


    /**
     * Fixed text; no arguments are used.
     */
    public static final ErrorCode PRSN_003 = new ErrorCode("07.03.003",
                                                           "No Patient ID on getNext method",
                                                           MAJOR_ERROR);

    /**
     * Fixed text at the major level.
     */
    public static final ErrorCode PRSN_005 = new ErrorCode("07.03.005",
                                                           "An error occured while creating the graph.",
                                                           MAJOR_ERROR);

    /**
     * No placeholders; severity is major.
     */
    public static final ErrorCode PRSN_007  = new ErrorCode("07.03.007",
                                                           "Correlated ID must be an int.",
                                                           MAJOR_ERROR);
    /**
     * Defines an ErrorCode value object for CORBA specific
     * Errors.
     */

    public final static ErrorCode CRBA_000 = new ErrorCode( "08.03.000",
                                                   "Unexpected CORBA exception: {0}.",
                                                   MAJOR_ERROR );
    /**
     * Fixed text at the fatal level "01".
     */
    public static final ErrorCode CRBA_001 = new ErrorCode( "08.01.001",
                                                   "InvalidName: RootPOA.",
                                                   FATAL_ERROR );
    /**
     * Fixed text at the fatal level.
     */
    public static final ErrorCode CRBA_003 = new ErrorCode( "08.01.003",
					   "Cannot activate the root POA manager.",
                         FATAL_ERROR );
    /**
     * No placeholders; severity is the minor level "04".
     */
    public static final ErrorCode CRBA_005 = new ErrorCode( "08.04.005",
                                                   "Cannot deactivate object",
                                                   MINOR_ERROR );
    /**
     * {0} is the target domain, appended after the colon.
     */
    public static final ErrorCode CRBA_007 = new ErrorCode( "08.04.007",
                                                   "GraphCollectionMgrCORBAProxy is null: target domain: {0}",
						   MINOR_ERROR );
    /**
     * Fixed text at the minor level.
     */
    public static final ErrorCode CRBA_009 = new ErrorCode( "08.04.009",
                                                   "Exception occurred shutting down POAs.",
                                                   MINOR_ERROR );
    /**
     * No placeholders; severity is severe.
     */
    public static final ErrorCode CRBA_011 = new ErrorCode( "08.02.011",
                                                   "Unable to initialize the POA: Invalid Name.",
						   SEVERE_ERROR );
    /**
     * Fixed text at the severe level.
     */
    public static final ErrorCode CRBA_013 = new ErrorCode( "08.02.013",
                                                   "POA Object Not Active.",
                                                   SEVERE_ERROR );
    /**
     * Fixed text at the severe level.
     */
    public static final ErrorCode CRBA_015 = new ErrorCode( "08.02.015",
                                                   "POA Object Adapter Nonexistent.",
                                                   SEVERE_ERROR );
    /**
     * The doubled apostrophes render, so the output reads 'NameService' in single quotes; there
     * are no placeholders.
     */
    public static final ErrorCode CRBA_017 = new ErrorCode( "08.02.017",
                                                   "''NameService'' is a nil object reference.",
                                                   SEVERE_ERROR );
    /**
     * {0} is the main detail and {1} is shown in parentheses.
     */
    public static final ErrorCode CRBA_019 = new ErrorCode( "08.02.019",
                                                   "NameService initialization failure: {0} ({1}).",
                                                   SEVERE_ERROR );
    /**
     * Fixed text at the fatal level.
     */
    public static final ErrorCode CRBA_021 = new ErrorCode( "08.01.021",
                                                   "Exception creating CORBA services.",
                                                   FATAL_ERROR );
    /**
     * No placeholders; severity is severe.
     */
    public static final ErrorCode CRBA_023 = new ErrorCode( "08.02.023",
                                                   "Orb is null.",
                                                   SEVERE_ERROR );
    /**
     * One argument, closed by a period.
     */
    public static final ErrorCode CRBA_025 = new ErrorCode("08.02.025",
                                                           "Unable to start Session POA: {0}.",
                                                           SEVERE_ERROR);

    /**
     * Fixed text at the fatal level.
     */
    public static final ErrorCode CRBA_027 = new ErrorCode("08.01.027",
                                                           "Network Failure.",
                                                           FATAL_ERROR);

    /**
     * Fixed text at the severe level.
     */
    public static final ErrorCode CRBA_029 = new ErrorCode("08.02.029",
                                                           "Naming Context is null.",
                                                           SEVERE_ERROR);

    /**
     * Defines an ErrorCode value object for PIDS Messaging Errors.
     */
    public final static ErrorCode PIDS_000 = new ErrorCode( "09.03.000",
                                                   "Unexpected PIDS exception: {0}",
                                                   MAJOR_ERROR );

   /**
    * No placeholders; severity is fatal.
    */
   public final static ErrorCode PIDS_001 = new ErrorCode("09.01.001",
                                                          "Cannot create PIDS services",
                                                          FATAL_ERROR);

   /**
    * Fixed text at the fatal level.
    */
   public final static ErrorCode PIDS_003 = new ErrorCode("09.01.003",
                                                          "Unexpected error occurred creating PIDS services",
                                                          FATAL_ERROR);

   /**
    * Fixed text at the fatal level.
    */
   public final static ErrorCode PIDS_005 = new ErrorCode("09.01.005",
                                                          "Cannot create Captive PIDS services",
                                                          FATAL_ERROR);

   /**
    * Fixed text at the fatal level.
    */
   public final static ErrorCode PIDS_007 = new ErrorCode("09.01.007",
                                                          "Unexpected error occurred creating Captive PIDS services",
                                                          FATAL_ERROR);

   /**
    * {0} and {1} are separated by a colon, and the pattern ends in a newline that is kept in the
    * output.
    */
   public final static ErrorCode PIDS_009 = new ErrorCode("09.01.009",
                                                         "Profile {0}: {1}\n",
                                                         FATAL_ERROR);

   /**
    * The embedded newlines give three labelled lines, filled from {0}, {1} and {2}.
    */
   public final static ErrorCode PIDS_011 = new ErrorCode("09.02.011",
                                                         "An unrecoverable error was encountered while correlating " +
                                                         "the patient.\nDomain: {0}\nMessage: {1}\nReason: {2}",
                                                         SEVERE_ERROR);

   /**
    * Fixed text at the severe level.
    */
   public final static ErrorCode PIDS_013 = new ErrorCode("09.02.013",
                                                         "An error was encountered while correlating the patient.",
                                                         SEVERE_ERROR);

   /**
    * Fixed two-line text with a newline between the sentences; the counts in it are literal words,
    * not arguments.
    */
   public final static ErrorCode PIDS_015 = new ErrorCode("09.02.015",
                                                         "Patient correlation has failed five times in a row." +
                                                         "\nPutting patient correlation thread to sleep for five minutes.",
                                                         SEVERE_ERROR);

   /**
    * {0} and {1} are written on either side of the "=>" arrow, which MessageFormat leaves as
    * written.
    */
   public final static ErrorCode PIDS_017 = new ErrorCode("09.03.017",
						 "Error unmerging ID: {0} => {1}.",
						 MAJOR_ERROR);

   /**
    * Three arguments with a trailing newline; ADT_001 has the same pattern under a different code
    * and severity.
    */
   public final static ErrorCode PIDS_019 = new ErrorCode("09.03.019",
                                                           "MergeStruct {0}: DeprecatedID = {1}, PreferredID = {2}\n",
                                                           MAJOR_ERROR);

   /**
    * Fixed text; arguments are ignored.
    */
   public static final ErrorCode PIDS_021 = new ErrorCode("09.03.021",
                                                          "Problem encountered with the PersonGraphCollection.mergeGraphs",
                                                          MAJOR_ERROR);

    /**
     * One argument before the closing period.
     */
    public final static ErrorCode PIDS_023 = new ErrorCode("09.03.023",
						  "Error deprecating ID: {0}.",
						  MAJOR_ERROR);

    /**
     * {0} and {1} are written on either side of the arrow.
     */
    public static final ErrorCode PIDS_025 = new ErrorCode("09.03.025",
                                                  "Error merging IDs: {0} => {1}.",
						  MAJOR_ERROR);

    /**
     * {0} is followed by " = " and {1}, then a newline and a trailing space.
     */
    public static final ErrorCode PIDS_027 = new ErrorCode("09.03.027",
                                                  "ids_to_unmerge {0} = {1}\n ",
						  MAJOR_ERROR);

    /**
     * {0} is written before the parentheses and {1} inside them.
     */
    public static final ErrorCode PIDS_029 = new ErrorCode("09.03.029",
                                                  "ID is null: {0}({1}).",
						  MAJOR_ERROR);

    /**
     * The parentheses after getSessionId are literal, not placeholders; the text is fixed.
     */
    public static final ErrorCode PIDS_031 = new ErrorCode("09.03.031",
                                                  "Exception calling getSessionId() in Framework PIDS IdMgrImpl.",
						  MAJOR_ERROR);

    /**
     * Fixed text with no placeholders.
     */
    public static final ErrorCode PIDS_033 = new ErrorCode("09.03.033",
                                                           "Failed to locate VA IdentifyPerson IOR in the naming service.",
                                                           MAJOR_ERROR);
  /**
   * Defines an ErrorCode value object for COAS specific
   * Errors.
   */
  public static final ErrorCode COAS_000 = new ErrorCode( "10.03.000",
	  "Unexpected COAS exception {0}.",
	  MAJOR_ERROR );

  /**
   * {0} follows the word Exception and {1} follows the colon.
   */
  public static final ErrorCode COAS_001 = new ErrorCode( "10.03.001",
	  "Exception {0}: {1}.",
	  MAJOR_ERROR );

  /**
   * The parenthesised word is literal text; no arguments are used.
   */
  public static final ErrorCode COAS_003 = new ErrorCode( "10.04.003",
	  "IGraphCollection (collection) is null.",
	  MINOR_ERROR );

  /**
   * {0} appears inside square brackets and {1} inside parentheses; neither bracket type is special
   * to MessageFormat.
   */
  public static final ErrorCode COAS_005 = new ErrorCode( "10.03.005",
	  "Unable to convert Graph[{0}] to ObservationDataStruct ({1}).",
	  MAJOR_ERROR );

  /**
   * Fixed text at the warning level.
   */
  public static final ErrorCode COAS_007 = new ErrorCode( "10.05.007",
	  "Could not start COAS service.",
	  WARN_ERROR );


    /**
     * Defines an ErrorCode value object for ADT Messaging Errors.
     */
    public final static ErrorCode ADT_000 = new ErrorCode( "11.03.000",
                                                   "Unexpected ADT exception: {0}.",
                                                   MAJOR_ERROR );

   /**
    * Same pattern as PIDS_019 but at the fatal level; its different code makes the two unequal
    * under equals.
    */
   public final static ErrorCode ADT_001 = new ErrorCode("11.01.001",
                                                          "MergeStruct {0}: DeprecatedID = {1}, PreferredID = {2}\n",
                                                          FATAL_ERROR);

  /**
   * No placeholders; severity is major.
   */
  public static final ErrorCode ADT_003 = new ErrorCode("11.03.003",
                                                           "SSN not found on first pass, this message will not be processed.",
                                                           MAJOR_ERROR);
  /**
   * {0} follows "filename=" and {1} follows "ssn=".
   */
  public static final ErrorCode ADT_005 = new ErrorCode("11.03.005",
                                                        "Problem communicating with VA SSN dump filename={0} ssn={1}.",
                                                        MAJOR_ERROR);
  /**
   * {0} and {1} follow their labels, then fixed text closes the sentence.
   */
  public static final ErrorCode ADT_007 = new ErrorCode("11.03.007",
                                                        "Problem adding patient identifier domain={0}, id={1} to identifier list.",
                                                        MAJOR_ERROR);
  /**
   * {0} is appended after "XPath=" with no closing punctuation.
   */
  public static final ErrorCode ADT_009 = new ErrorCode("11.03.009",
                                                        "Problem getting patient data. XPath={0}",
                                                        MAJOR_ERROR);
  /**
   * Fixed text at the major level.
   */
  public static final ErrorCode ADT_011 = new ErrorCode("11.03.011",
                                                        "Unable to set patient data.",
                                                        MAJOR_ERROR);
  /**
   * A newline places {0} below the label; severity is the warning level.
   */
  public static final ErrorCode ADT_013 = new ErrorCode("11.05.013",
                                                           "Duplicate link request:\n{0}.",
                                                           WARN_ERROR);
  /**
   * The label ends with two spaces and a newline before {0}.
   */
  public static final ErrorCode ADT_015 = new ErrorCode("11.05.015",
                                                           "Unlink Warning:  \n{0}.",
                                                           WARN_ERROR);
  /**
   * {0} follows the colon and {1} begins a new line.
   */
  public static final ErrorCode ADT_017 = new ErrorCode("11.05.017",
                                                        "Exception correlating patient: {0}\n{1}.",
                                                        MAJOR_ERROR);

    /**
	 * Defines an ErrorCode value object for Session specific
	 * Errors.
	 */

	public static final ErrorCode SESN_000 = new ErrorCode( "13.03.000",
						   "Unexpected Session exception: {0}.",
						   MAJOR_ERROR );

	/**
	 * Fixed text at the fatal level.
	 */
	public static final ErrorCode SESN_001 = new ErrorCode( "13.01.001",
						   "Cannot initialize local session service.",
						   FATAL_ERROR );

   /**
    * No placeholders; severity is fatal.
    */
   public static final ErrorCode SESN_003 = new ErrorCode( "13.01.003",
                                                           "Cannot get properties for SessionModes.",
                                                           FATAL_ERROR );

      /**
       * One argument, closed by a period.
       */
      public static final ErrorCode SESN_005 = new ErrorCode("13.03.005",
                                                             "Invalid session state: {0}.",
                                                             MAJOR_ERROR);

   /**
    * Fixed text at the major level.
    */
   public static final ErrorCode SESN_007 = new ErrorCode( "13.03.007", "Cannot load maximum session policy", MAJOR_ERROR );

   /**
    * {0} is the item and {1} is shown in parentheses; the slash is literal.
    */
   public static final ErrorCode SESN_009 = new ErrorCode( "13.03.009", "Missing/Invalid {0} ({1}).", MAJOR_ERROR );

   /**
    * {0} sits between fixed words.
    */
   public static final ErrorCode SESN_011 = new ErrorCode( "13.03.011", "Failed loading {0} values.", MAJOR_ERROR );

   /**
    * Fixed text at the minor level "04".
    */
   public static final ErrorCode SESN_013 = new ErrorCode( "13.04.013", "Maximum number of sessions reached.", MINOR_ERROR );

   /**
    * No placeholders; severity is the warning level.
    */
   public static final ErrorCode SESN_015 = new ErrorCode( "13.05.015",
						  "Unable to instantiate the All_SessionsImpl instance.",
						  WARN_ERROR );

   /**
    * {0} names what could not be removed.
    */
   public static final ErrorCode SESN_017 = new ErrorCode( "13.05.017",
						  "Cannot remove {0} from LogProbeManager on shutdown.",
						  WARN_ERROR );
   /**
    * Fixed warning text.
    */
   public static final ErrorCode SESN_019 = new ErrorCode( "13.05.019", "Failed to end session", WARN_ERROR );

   /**
    * Fixed warning text.
    */
   public static final ErrorCode SESN_021 = new ErrorCode( "13.05.021", "Root POA is not available.", WARN_ERROR );

   /**
    * Fixed warning text.
    */
   public static final ErrorCode SESN_023 = new ErrorCode( "13.05.023", "Error in post invoke", WARN_ERROR );

   /**
    * Fixed warning text with no placeholders.
    */
   public static final ErrorCode SESN_025 = new ErrorCode( "13.05.025", "SessionMemoryManager not Available", WARN_ERROR );

   /**
    * One argument after the colon.
    */
   public static final ErrorCode SESN_029 = new ErrorCode( "13.03.029", "Failed to create session ID: {0}", MAJOR_ERROR );

   /**
    * {0} and {1} are separated only by a space.
    */
   public static final ErrorCode SESN_031 = new ErrorCode( "13.03.031", "Failed to start Session: {0} {1}", MAJOR_ERROR );

	/**
	 * Defines an ErrorCode value object for JMS specific
	 * Errors.
	 */
  public final static ErrorCode JMS_000 = new ErrorCode("14.03.000",
                                                        "JMS exception: {0}.",
                                                        MAJOR_ERROR);

  /**
   * Fixed text; severity is the warning level "05".
   */
  public final static ErrorCode JMS_001 = new ErrorCode("14.01.001",
                                                        "Problem disconnecting from JMS.",
                                                        WARN_ERROR);

  /**
   * No placeholders; severity is major.
   */
  public static final ErrorCode JMS_002 = new ErrorCode("14.03.002",
                                                        "Message receipt error.",
                                                        MAJOR_ERROR);

  /**
   * Fixed text at the major level.
   */
  public static final ErrorCode JMS_003 = new ErrorCode("14.03.003",
                                                        "There is a problem with the JMS connection.",
                                                        MAJOR_ERROR);

  /**
   * Fixed text at the severe level "02".
   */
  public final static ErrorCode JMS_004 = new ErrorCode("14.02.004",
                                                        "Cannot setup transformer JMS listeners.",
                                                       SEVERE_ERROR);

  /**
   * {0} follows the colon, with no trailing punctuation.
   */
  public final static ErrorCode JMS_005 = new ErrorCode("14.02.005",
                                                "JMSException: {0}",
                                                SEVERE_ERROR);
   /**
    * Fixed text at the major level.
    */
   public final static ErrorCode JMS_006 = new ErrorCode("14.03.006",
                                                        "Cannot Receive Framework Messages.",
                                                        MAJOR_ERROR);
  /**
   * Fixed warning text.
   */
  public final static ErrorCode JMS_008 = new ErrorCode("14.05.008",
                                                        "Error creating log session.",
                                                        WARN_ERROR);

  /**
   * Two concatenated pieces with no placeholders.
   */
  public final static ErrorCode JMS_009 = new ErrorCode("14.05.009",
                                                        "Cannot remove All_Sessions from LogProbeManager " +
                                                        "on shutdown.",
                                                        WARN_ERROR);


  /**
   * Only {1} appears, so the second entry of params is printed and the first is not shown.
   */
  public final static ErrorCode JMS_010 = new ErrorCode("14.05.010",
                                                        "Exception removing {1}.",
                                                        WARN_ERROR);
  /**
   * {0} is shown in parentheses straight after the word exception, and {1} follows the colon.
   */
  public static final ErrorCode JMS_011 = new ErrorCode("14.02.011",
                                                        "JMS message retrieval exception({0}): {1}",
                                                        SEVERE_ERROR);

  /**
   * One argument after the colon.
   */
  public static final ErrorCode JMS_013 = new ErrorCode("14.03.013",
                                                        "JMS initialization error: {0}",
                                                        MAJOR_ERROR);

  /**
   * Fixed warning text.
   */
  public static final ErrorCode JMS_015 = new ErrorCode("14.05.015",
                                                        "JMS message loader received exception from JMS sub-system.",
                                                        WARN_ERROR);

  /**
   * Fixed warning text.
   */
  public final static ErrorCode JMS_017 = new ErrorCode("14.05.017",
                                                        "JMS could not re-establish a connection to the JMS sub-system.",
                                                        WARN_ERROR);

  /**
   * Fixed warning text.
   */
  public final static ErrorCode JMS_019 = new ErrorCode("14.05.019",
                                                        "An error was encountered while releasing JMS resources.",
                                                        WARN_ERROR);
  /**
   * {0} is the retry count, passed as a String and printed as given.
   */
  public final static ErrorCode JMS_021 = new ErrorCode("14.05.021",
                                                        "Redelivered message failed. Retry count: {0}",
                                                        WARN_ERROR);


	/**
	 * Defines an ErrorCode value object for Terminology specific
	 * Messaging Errors.
	 */
	public final static ErrorCode TERM_000 = new ErrorCode( "15.03.000",
						   "Unexpected Mediation exception: {0}.",
						   MAJOR_ERROR );

	/**
	 * {0} follows the word domain; severity is the minor level.
	 */
	public static final ErrorCode TERM_001 = new ErrorCode( "15.04.001",
						   "No TerminologyService for domain {0}",
						   MINOR_ERROR );

	/**
	 * {0} prints inside single quotes from the doubled apostrophes, and {1} follows the colon.
	 */
	public static final ErrorCode TERM_003 = new ErrorCode( "15.04.003",
						   "Invalid template ''{0}'' AuthorityID: {1}",
						   MINOR_ERROR );

	/**
	 * {0} is the scheme, and {1}, {2} and {3} are joined with underscores into one token.
	 */
	public static final ErrorCode TERM_005 = new ErrorCode( "15.04.005",
						   "Invalid source CodingSchemeID {0} in {1}_{2}_{3}",
						   MINOR_ERROR );

	/**
	 * Five arguments; {2}, {3} and {4} are joined by underscores.
	 */
	public static final ErrorCode TERM_007 = new ErrorCode( "15.04.007",
						   "Invalid source CodedElement code {0} in {1} for {2}_{3}_{4}",
						   MINOR_ERROR );

	/**
	 * Same shape as TERM_007: {0}, {1}, then three parts joined by underscores.
	 */
	public static final ErrorCode TERM_009 = new ErrorCode( "15.04.009",
						   "Invalid Mediation for {0} in {1} for {2}_{3}_{4}",
						   MINOR_ERROR );

	/**
	 * {0} is the scheme, and {1} to {3} are joined by underscores.
	 */
	public static final ErrorCode TERM_011 = new ErrorCode( "15.04.011",
						   "Invalid CodingSchemeID {0} for {1}_{2}_{3}",
						   MINOR_ERROR );

	/**
	 * Five arguments; {1} to {4} form one underscore-joined token.
	 */
	public static final ErrorCode TERM_013 = new ErrorCode( "15.04.013",
						   "No PreferredText defined in TS for {0} in {1}_{2}_{3}_{4}",
						   MINOR_ERROR );

	/**
	 * Same shape as TERM_013 but at the warning level.
	 */
	public static final ErrorCode TERM_015 = new ErrorCode( "15.05.015",
						   "Invalid CodedElement code {0} for {1}_{2}_{3}_{4}.",
						   WARN_ERROR );

	/**
	 * {0} and {1} are the two inserts, at the warning level.
	 */
	public static final ErrorCode TERM_019 = new ErrorCode( "15.05.019",
						   "No vocabulary Domain for {0} to mediate in template {1}.",
						   WARN_ERROR );

	/**
	 * {0} and {1} sit in the sentence, and {2} follows "csID=".
	 */
	public static final ErrorCode TERM_021 = new ErrorCode( "15.05.021",
						   "No such {0} mediating graph {1} csID={2}.",
						   WARN_ERROR );

	/**
	 * Defines an ErrorCode value object for Batch Errors.
	 */
    public final static ErrorCode BTCH_000 = new ErrorCode( "16.03.000",
                                                   "Unexpected Batch exception: {0}.",
                                                   MAJOR_ERROR );
    /**
     * Fixed text at the minor level.
     */
    public final static ErrorCode BTCH_001 = new ErrorCode( "16.04.001",
                                                   "Shutdown interrupted",
                                                   MINOR_ERROR );
    /**
     * {0} names the property; the parentheses are literal.
     */
    public final static ErrorCode BTCH_003 = new ErrorCode( "16.04.003",
                                                   "Exception reading property {0} in refreshHL7Threads().",
                                                   MINOR_ERROR );
    /**
     * {0} is glued directly to the word FileReader with no space.
     */
    public static final ErrorCode BTCH_005 = new ErrorCode("16.03.005",
                                                           "Problem with {0}FileReader run loop.",
                                                           MAJOR_ERROR);

    /**
     * One argument after the colon.
     */
    public static final ErrorCode BTCH_007 = new ErrorCode("16.03.007",
                                                           "Error processing file: {0}",
                                                           MAJOR_ERROR);

    /**
     * Newlines put {0} on its own line, and {1} follows the dash.
     */
    public static final ErrorCode BTCH_009 = new ErrorCode("16.03.009",
                                                           "Error processing message\n{0}\nFrom File - {1}.",
                                                           MAJOR_ERROR);
    /**
     * The doubled apostrophes render as single quotes around 0,0, and {0} follows the colon.
     */
    public static final ErrorCode BTCH_011 = new ErrorCode("16.03.011",
                                                           "File name starts with ''0,0,'': {0}.",
                                                           MAJOR_ERROR);
    /**
     * One argument before the closing period.
     */
    public static final ErrorCode BTCH_013 = new ErrorCode("16.03.013",
                                                           "File not found: {0}.",
                                                           MAJOR_ERROR);
    /**
     * The doubled apostrophes quote the phrase in the output, and {0} is the file.
     */
    public static final ErrorCode BTCH_015 = new ErrorCode("16.03.015",
                                                           "File starts with ''No data found'': {0}.",
                                                           MAJOR_ERROR);
    /**
     * The hash sign before {0} is literal, so the output reads like "line #12".
     */
    public static final ErrorCode BTCH_017 = new ErrorCode("16.03.017",
                                                           "Found bad char at line #{0}.",
                                                           MAJOR_ERROR);
    /**
     * Three arguments from concatenated pieces: {0} mid-sentence, then {1} and {2}.
     */
    public static final ErrorCode BTCH_019 = new ErrorCode("16.03.019",
                                                           "Encountered unexpected {0} of block character " +
                                                           "on line {1} of file {2}.",
                                                           MAJOR_ERROR);
    /**
     * Fixed text at the major level.
     */
    public static final ErrorCode BTCH_021 = new ErrorCode("16.03.021",
                                                           "Problem encountered pulling duplicates.",
                                                           MAJOR_ERROR);

    /**
     * One argument, at the warning level.
     */
    public static final ErrorCode BTCH_023 = new ErrorCode("16.05.023",
                                                           "Exception while closing: {0}.",
                                                           WARN_ERROR);
    /**
     * Concatenated sentences; {0} appears only at the end.
     */
    public static final ErrorCode BTCH_025 = new ErrorCode("16.03.025",
                                                           "File ended while system was still expecting another end " +
                                                           "of block character. File may be truncated: {0}.",
                                                           MAJOR_ERROR);
    /**
     * One argument after the colon.
     */
    public static final ErrorCode BTCH_027 = new ErrorCode("16.03.027",
                                                           "IO problem while scanning file: {0}",
                                                           MAJOR_ERROR);
    /**
     * One argument after the colon.
     */
    public static final ErrorCode BTCH_029 = new ErrorCode("16.03.029",
                                                           "Execption caught while freeing HL7 Threads: {0}",
                                                           MAJOR_ERROR);
    /**
     * {0} sits between fixed words.
     */
    public static final ErrorCode BTCH_031  = new ErrorCode("16.03.031",
                                                            "File {0} appears to be truncated",
                                                            MAJOR_ERROR);

	/**
	 * Defines an ErrorCode value object for JDBC Messaging Errors.
	 * This major group is used by all JDBC Repositories
	 */
	public final static ErrorCode JDBC_000 = new ErrorCode( "17.03.000",
						   "Unexpected JDBC exception: {0}.",
						   MAJOR_ERROR );

	/**
	 * Fixed text at the major level.
	 */
	public final static ErrorCode JDBC_001 = new ErrorCode( "17.03.001",
						   "SQLException caught when saving statistics data",
						   MAJOR_ERROR );

	/**
	 * {0} is inserted before the word endProcessTime.
	 */
	public final static ErrorCode JDBC_003 = new ErrorCode( "17.03.003",
						   "SQLException caught when {0} endProcessTime",
						   MAJOR_ERROR );

	/**
	 * Fixed text with no placeholders.
	 */
	public final static ErrorCode JDBC_005 = new ErrorCode( "17.03.005",
						   "Exception caught releasing connection to pool",
						   MAJOR_ERROR );

	/**
	 * Fixed text with no placeholders.
	 */
	public final static ErrorCode JDBC_007 = new ErrorCode( "17.03.007",
						   "No DBConnection available",
						   MAJOR_ERROR );

	/**
	 * The doubled apostrophe renders as one, giving "Can't".
	 */
	public final static ErrorCode JDBC_009 = new ErrorCode( "17.03.009",
						   "Can''t release DBConnection",
						   MAJOR_ERROR );

    /**
     * The doubled apostrophe renders as one; severity is the warning level.
     */
    public final static ErrorCode JDBC_011 = new ErrorCode( "17.05.011",
						   "Can''t close file reader.",
						   WARN_ERROR );

	/**
	 * Pattern almost matches JDBC_001, but with a different code the two are unequal under equals.
	 */
	public static final ErrorCode JDBC_013 = new ErrorCode( "17.03.013",
						   "SQLException caught when saving statistics data.",
						   MAJOR_ERROR );

	/**
	 * Fixed text at the major level.
	 */
	public static final ErrorCode JDBC_015 = new ErrorCode( "17.03.015",
						   "SQLException caught when save endProcessTime.",
						   MAJOR_ERROR );

	/**
	 * Fixed text at the major level.
	 */
	public static final ErrorCode JDBC_017 = new ErrorCode( "17.03.017",
						   "SQLException caught when populating ProcessTime",
						   MAJOR_ERROR );
    /**
     * {0} precedes a period and {1} follows it.
     */
    public static final ErrorCode JDBC_019 = new ErrorCode("17.03.019",
                                                           "SQLException when calling {0}. {1}",
                                                           MAJOR_ERROR);

    /**
     * {0} and {1} sit around the fixed phrase.
     */
    public static final ErrorCode JDBC_021 = new ErrorCode("17.03.021",
                                                           "IOException in {0} storing CLOB: {1}.",
                                                           MAJOR_ERROR);

    /**
     * {0} sits between fixed words.
     */
    public static final ErrorCode JDBC_023 = new ErrorCode("17.03.023",
                                                           "Exception getting datasource connection {0} from pool.",
                                                           MAJOR_ERROR);

    /**
     * Three arguments, with {2} on a new line; the apostrophe is doubled so it renders once.
     */
    public static final ErrorCode JDBC_025 = new ErrorCode("17.03.025",
                                                           "Can''t get the resultSet for facility={0},msgId={1} when read for update to store the clob\n{2}.",
                                                           MAJOR_ERROR);
    /**
     * {0} is inserted mid-sentence; the doubled apostrophe renders once.
     */
    public static final ErrorCode JDBC_027 = new ErrorCode("17.03.027",
                                                           "Can''t get the message from the {0} result set.",
                                                           MAJOR_ERROR);
    /**
     * Fixed text at the severe level.
     */
    public static final ErrorCode JDBC_029 = new ErrorCode("17.02.029",
                                                           "Rollback failed.",
                                                           SEVERE_ERROR);

  /**
   * A newline puts {0} on its own line; severity is the warning level.
   */
  public static final ErrorCode JDBC_031 = new ErrorCode( "17.05.031",
					 "SQLException: Unique Constraint Violation (Duplicate message):\n{0}.",
					 WARN_ERROR );
	/**
	 * Defines an ErrorCode value object for correlation manager
	 * Errors.
	 */
	public final static ErrorCode CMPI_000 = new ErrorCode( "18.03.000",
						   "Unexpected Correlation exception: {0}.",
						   MAJOR_ERROR );

    /**
     * Fixed text at the major level.
     */
    public final static ErrorCode CMPI_001 = new ErrorCode( "18.03.001",
                                                            "Exception caught when adding patient id to DoD MPI.",
                                                            MAJOR_ERROR );
    /**
     * One argument after the colon.
     */
    public final static ErrorCode CMPI_003 = new ErrorCode( "18.03.003",
                                                            "MPI STUB Exception: {0}.",
                                                            MAJOR_ERROR );

     /**
      * The doubled apostrophes render so that {0} prints inside single quotes.
      */
     public static final ErrorCode SRVR_000 = new ErrorCode( "20.03.000",
                                                             "Unexpected RPC processing exception. The entry "
                                                             + "point ''{0}'' is not configured within the application.",
                                                              MAJOR_ERROR );
     /**
      * {0} prints inside single quotes.
      */
     public static final ErrorCode SRVR_001 = new ErrorCode( "20.03.001",
                                                             "Unexpected error while trying to start server named ''{0}''.",
                                                              MAJOR_ERROR );
     /**
      * Four labelled arguments, {0} to {3}, separated by semicolons.
      */
     public static final ErrorCode SRVR_003 = new ErrorCode( "20.03.003",
                                                              "An error occurred while reading request " +
                                                              "message: WhatCode: {0}; MessageControlID: {1}; " +
                                                              "SendingApplication: {2}; ReceivingApplication: {3}.",
                                                             MAJOR_ERROR );
     /**
      * Same four labelled arguments as SRVR_003, filled in the same order.
      */
     public static final ErrorCode SRVR_004 = new ErrorCode( "20.03.004",
                                                              "An error occurred creating command: WhatCode: {0}; " +
                                                              "MessageControlID: {1}; SendingApplication: {2}; " +
                                                              "ReceivingApplication: {3}.",
                                                             MAJOR_ERROR );
     /**
      * Same four labelled arguments, in the same order.
      */
     public static final ErrorCode SRVR_005 = new ErrorCode( "20.03.005",
                                                              "An error occurred executing command: WhatCode: {0}; " +
                                                              "MessageControlID: {1}; SendingApplication: {2}; " +
                                                              "ReceivingApplication: {3}.",
                                                             MAJOR_ERROR );
     /**
      * Same four labelled arguments, in the same order.
      */
     public static final ErrorCode SRVR_006 = new ErrorCode( "20.03.006",
                                                              "An error occurred processing response: " +
                                                              "WhatCode: {0}; MessageControlID: {1}; " +
                                                              "SendingApplication: {2}; ReceivingApplication: {3}.",
                                                             MAJOR_ERROR );
     /**
      * One argument, closed by a period.
      */
     public static final ErrorCode SRVR_007 = new ErrorCode( "20.03.007",
                                                              "One or more errors occurred collecting " +
                                                              "patient observations: {0}.",
                                                             MAJOR_ERROR );

}
