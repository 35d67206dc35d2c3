/*
 * Checked exception with four constructors, each passing its message, cause or both straight to
 * Exception; it adds no state.
 */
package gov.va.med.hds.hdr.common.util;

public class FrameworkControlException extends Exception
{
   public FrameworkControlException()
   {
      super();
   }

   public FrameworkControlException(String message)
   {
      super(message);
   }

   public FrameworkControlException(String message, Throwable cause)
   {
      super(message, cause);
   }

   public FrameworkControlException(Throwable cause)
   {
      super(cause);
   }
}
