/*
 * Builds runtime exceptions through static factories that attach an optional IMS message, session
 * ID, error code and code parameters. Each factory except the no-argument one logs the new
 * exception at error level through one shared Commons Logging logger and returns it for the caller
 * to throw. getMessage and toString both render the same composed text: the error code result,
 * session ID, one captured stack frame and the IMS message. equals compares that text, so the
 * message handed to a factory takes no part in it.
 */
package gov.ixlavia.transformer.supportclasslibraries.loggerlibrary;

import gov.ixlavia.common.logger.ErrorCode;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 ***********************************************************
 * <p>Title: IMS Exception class</p>
 *
 * <p>Description: This class subclasses the Java RuntimeException
 * class so that it makes it simpler to handle logging
 * of messages in the <code>try{} catch() {}</code> blocks.</p>
 *
 ***********************************************************
 */
public class IMSException extends RuntimeException implements Serializable
{

    private static final long  serialVersionUID = -5743748698738766520L;

    /**
     * One logger shared by all instances; each logging factory writes the new exception to it
     * before returning it.
     */
    private static Log       logger = LogFactory.getLog( IMSException.class );

    private boolean            logged = false;

    // IMS message
    private CharSequence       imsMessage;
    // IMS session ID (if available)
    private String             sessionId;
    // top of the stack
    private final StackTraceElement tos   = getStackTrace()[1];
    // error code parameters
    private String[]           errorParams = { tos.toString() };
    //default error code
    private ErrorCode          error = ErrorCode.UNCL_000;
    /**
     * Set only by the (Throwable, CharSequence) factory; toString does not include it.
     */
    private String             errorDetails = null;

    /**
     * Private so instances come only from the factories. Field initializers run after super(), so
     * tos reads the stack trace already captured by the Throwable constructor, and errorParams
     * then defaults to that frame's text.
     */
    private IMSException()
    {
        super();
    }

    private IMSException( String message )
    {
        super( message );
    }

    private IMSException( String message, Throwable cause )
    {
        super( message, cause );
    }

    private IMSException( Throwable cause )
    {
        super( cause );
    }

    /**
     * The only factory that does not log; error keeps UNCL_000 and errorParams holds the captured
     * frame's text.
     */
    public static IMSException getIMSException()
    {
        return new IMSException();
    }

    /**
     * A String argument binds here rather than to the CharSequence overload because String is the
     * more specific type; cast it to CharSequence to set the IMS message instead.
     */
    public static IMSException getIMSException( String message )
    {
        IMSException except;

        except = new IMSException( message );
        // Logged after construction so the entry already carries the default error code and frame.
        logger.error( except );

        return except;
    }

    public static IMSException getIMSException( Throwable cause )
    {
        IMSException except;

        except = new IMSException( cause );
        logger.error( except );

        return except;
    }

    public static IMSException getIMSException( String message, Throwable cause )
    {
        IMSException except;

        except = new IMSException( message, cause );
        logger.error( except );

        return except;
    }

    public static IMSException getIMSException( CharSequence imsMessage )
    {
        IMSException except;

        except = new IMSException();
        except.imsMessage = imsMessage;
        logger.error( except );

        return except;
    }

    public static IMSException getIMSException( String message, CharSequence imsMessage )
    {
        IMSException except;

        except = new IMSException( message );
        except.imsMessage = imsMessage;
        logger.error( except );

        return except;
    }

    public static IMSException getIMSException( Throwable cause, CharSequence imsMessage )
    {
        IMSException except;

        except = new IMSException( cause );
        // Takes the message of the cause's own cause, one level below the argument; when the
        // argument has no cause, the fixed text is stored instead.
        except.errorDetails = (cause.getCause()!=null) ? cause.getCause().getMessage() : "No cause associated with exception.";
        except.imsMessage = imsMessage;
        logger.error( except );

        return except;
    }

    public static IMSException getIMSException( String message, Throwable cause, CharSequence imsMessage )
    {
        IMSException except;

        except = new IMSException( message, cause );
        except.imsMessage = imsMessage;
        logger.error( except );

        return except;
    }

    /**
     * Two plain String arguments fit both this and the (message, imsMessage) overload, and neither
     * is more specific, so such a call must cast one argument to compile.
     */
    public static IMSException getIMSException( CharSequence imsMessage, String sessionId )
    {
        IMSException except;

        except = new IMSException();
        except.imsMessage = imsMessage;
        except.sessionId = sessionId;
        logger.error( except );

        return except;
    }

    public static IMSException getIMSException( String message, CharSequence imsMessage, String sessionId )
    {
        IMSException except;

        except = new IMSException( message );
        except.imsMessage = imsMessage;
        except.sessionId = sessionId;
        logger.error( except );

        return except;
    }

    public static IMSException getIMSException( Throwable cause, CharSequence imsMessage, String sessionId )
    {
        IMSException except;

        except = new IMSException( cause );
        except.imsMessage = imsMessage;
        except.sessionId = sessionId;
        logger.error( except );

        return except;
    }

    public static IMSException getIMSException( String message, Throwable cause, CharSequence imsMessage, String sessionId )
    {
        IMSException except;

        except = new IMSException( message, cause );
        except.imsMessage = imsMessage;
        except.sessionId = sessionId;
        logger.error( except );

        return except;
    }

    /**
     * Replaces the default error code and its parameters; the params array is stored as given and
     * later passed to createError in toString.
     */
    public static IMSException getIMSException( CharSequence imsMessage, String sessionId, ErrorCode error, String[] params )
    {
        IMSException except;

        except = new IMSException();
        except.imsMessage = imsMessage;
        except.sessionId = sessionId;
        except.error = error;
        except.errorParams = params;
        logger.error( except );

        return except;
    }

    public static IMSException getIMSException( String message, CharSequence imsMessage, String sessionId, ErrorCode error, String[] params )
    {
        IMSException except;

        except = new IMSException( message );
        except.imsMessage = imsMessage;
        except.sessionId = sessionId;
        except.error = error;
        except.errorParams = params;
        logger.error( except );

        return except;
    }

    public static IMSException getIMSException( Throwable cause, CharSequence imsMessage, String sessionId, ErrorCode error, String[] params )
    {
        IMSException except;

        except = new IMSException( cause );
        except.imsMessage = imsMessage;
        except.sessionId = sessionId;
        except.error = error;
        except.errorParams = params;
        logger.error( except );

        return except;
    }

    public static IMSException getIMSException( String message, Throwable cause, CharSequence imsMessage, String sessionId, ErrorCode error, String[] params )
    {
        IMSException except;

        except = new IMSException( message, cause );
        except.imsMessage = imsMessage;
        except.sessionId = sessionId;
        except.error = error;
        except.errorParams = params;
        logger.error( except );

        return except;
    }

    public boolean isLogged()
    {
        return logged;
    }

    public CharSequence getImsMessage()
    {
        return imsMessage;
    }

    public void setImsMessage( CharSequence imsMessage )
    {
        this.imsMessage = imsMessage;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId( String sessionId )
    {
        this.sessionId = sessionId;
    }

    public ErrorCode getErrorCode()
    {
        return error;
    }

    /**
     * Checks this exception's own code first, then walks the whole cause chain, testing only
     * causes that are IMSException; other throwables are stepped over rather than ending the walk.
     * For example, an exception wrapping an IOException that wraps an IMSException with code X
     * returns true for X.
     */
    public boolean hasErrorCode( ErrorCode errorCode )
    {
        Throwable c = this;

        if ( error.equals( errorCode ) )
        {
            return true;
        }
        else
        {
            // The assignment in the test advances c one link per pass and ends the loop when
            // getCause returns null.
            while ( null != ( c = c.getCause() ) )
            {
                if ( c instanceof IMSException )
                {
                    if ( ( (IMSException) c ).getErrorCode().equals( errorCode ) )
                    {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    @Override
    public String getMessage()
    {
        // Returns the composed toString text, so the message given to a factory does not appear in
        // it.
        return toString();
    }

    @Override
    public String toString()
    {
        // For example: the error code text with its parameters filled in, then "; session ID: s1",
        // "; top of stack: ...", "; ims message: ...", then a newline. Null parts are left out.
        StringBuffer sb = new StringBuffer();

        if ( null != error )
        {
            // Rendered first: the code's createError result for errorParams, which by default is
            // UNCL_000 applied to the captured frame's text.
            sb.append( error.createError( errorParams ).toString() );
        }

        if ( null != sessionId )
        {
            sb.append( "; session ID: " ).append( sessionId );
        }

        if ( null != tos )
        {
            sb.append( "; top of stack: " ).append( tos );
        }

        if ( null != imsMessage )
        {
            sb.append( "; ims message: " ).append( imsMessage.toString() );
        }

        // A trailing newline ends every rendering, and therefore every message.
        return sb.append( "\n" ).toString();
    }

    @Override
    public boolean equals( Object o )
    {
        // Non-Throwable objects are never equal and the same instance always is; any other
        // Throwable, of any class, is equal when its getMessage text matches this composed text.
        boolean equal = ( o instanceof Throwable );

        if ( equal )
        {
            if ( !( equal = this == o ) )
            {
                Throwable e = (Throwable) o;
                equal = getMessage().equals( e.getMessage() );
            }
        }

        return equal;
    }
}
