package gov.va.med.hds.hdr.common.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This Exception is set upon by the caller to signal that there were multiple
 * exceptions that need to be indicated when only thrown once.
 */
public class ExceptionList  extends Exception {
   /**
    * Causes are kept in the order added. The message, stack trace and print methods below report
    * only this list.
    */
   private List<Throwable> causes = new ArrayList<Throwable>();
   private int current = 0;

   public ExceptionList() {
      super();
   }
   /**
    * Set the cause and reset it to the first cause set.
    * @param cause the Throwable to add to this list
    */
   public void addCause(Throwable cause) {
      resetCurrentCause();
      causes.add(cause);
   }
   /**
    *
    * @return the number of exceptions encountered in this ExceptionList
    */
   public int getExceptionCount() {
      return(causes.size());
   }
   /**
    * Resets the current cause.
    */
   public void resetCurrentCause() {
      current = 0;
   }
   /**
    *
    * @return the List of causes encountered as an ExceptionList was thrown.  These will
    * be returned as Throwable objects because they may have originated previously as any
    * Throwable sublcass and were set upon using addCause.
    */
   public List getCauses() {
      // Returns the live list, so changes made by the caller change this exception's causes.
      return(causes);
   }
   /**
    * Meant to be used to iterate.
    * @return The current cause pointed to by the current index.
    */
   public Throwable getCause() {
      // Overrides Throwable.getCause with the cause at the current index, then moves the index to
      // the next cause. It returns null past the last cause instead of following a cause chain.
      if (current >= causes.size()) {
         //We do not loop back on ourselves
         return(null);
      }
      return(causes.get(current++));
   }

   /**
    * returns a String message consisting of appending all the messages in the exceptions in the list.
    * @return returns a concatenated version of all the messages from the exceptions in this Exception List.
    */
   public String getMessage() {
      StringBuffer sbMessage = new StringBuffer("There ");
      int exceptionCount = getExceptionCount();
      // A count of 0 also takes "was".
      if (exceptionCount <= 1) {
         sbMessage.append("was ");
      } else if (exceptionCount > 1) {
         sbMessage.append("were ");
      }
      sbMessage.append(exceptionCount).append(" exception that were thrown as a result of the operation.")
               .append("\n")
               .append("Exception Details:\n");
      for (int i = 0; i < causes.size(); i++) {
         // Exceptions are numbered from 0 in the message.
         sbMessage.append("\n\tException " + i)
                  .append("\t")
                  .append(causes.get(i).getMessage())
                  .append("\n");
      }
      return(sbMessage.toString());
   }
   /**
    *
    * @return a StackTraceElement instance containing the elements of all the Throwables in this list's stack traces.
    */
   public StackTraceElement [] getStackTrace() {
      // Concatenates the cause traces in the order added. An empty list gives an empty array, and
      // the trace of this object's own creation is not included.
      List<StackTraceElement> list = new ArrayList<StackTraceElement>();
      for (int i = 0; i < causes.size(); i++) {
         list.addAll(Arrays.asList(causes.get(i).getStackTrace()));
      }
      return(list.toArray(new StackTraceElement[0]));
   }
   /**
    * Prints the stack traces to the output stream "System.err".
    */
   public void printStackTrace() {
      // Prints only the causes, so nothing is printed for an empty list.
      for (int i = 0; i < causes.size(); i++) {
         System.err.println("Exception " + i + " stacktrace...");
         (causes.get(i)).printStackTrace();
         System.err.println();
      }
   }
   /**
    * Prints the stack traces to the PrintStream that was passed in as the argument.
    * @param ps The PrintStream to which all the stack traces will be printed.
    */
   public void printStackTrace(PrintStream ps) {
      for (int i = 0; i < causes.size(); i++) {
         ps.println("Exception " + i + " stacktrace...");
         (causes.get(i)).printStackTrace(ps);
         ps.println();
      }
   }
   /**
    * Prints all the Throwables' stack traces to the PrintWriter that was passed in as the
    * argument.
    *
    * @param pw the PrintWriter to which all the stack traces should be printed
    */
   public void printStackTrace(PrintWriter pw) {
      for (int i = 0; i < causes.size(); i++) {
         pw.println("Exception " + i + " stacktrace...");
         (causes.get(i)).printStackTrace(pw);
         pw.println();
      }
   }
}
