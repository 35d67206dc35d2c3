package gov.ixlavia.transformer.systemcontrol;

import java.util.EventObject;

/**
 ************************************************************
 * Title: ApplicationCtrlEvent <br>
 * <br>
 * Description: This class is passed to listeners when the
 * event is generated.<br>
 *
 ************************************************************
 */
public class ApplicationCtrlEvent extends EventObject
{

    /**
     ********************************************************
     * Constructor<br>
     * <br>
     * Description: ApplicationCtrlEvent Constructor
     *
     * @param source The object that caused the event.
     *
     ********************************************************
     */
    public ApplicationCtrlEvent( Object source )
    {
        super( source );
    }

    /**
     ********************************************************
     * Constructor<br>
     * <br>
     * Description: ApplicationCtrlEvent Constructor
     * alternate constructor passing extra information.
     *
     * @param source The object that caused the event.
     *
     ********************************************************
     */
    public ApplicationCtrlEvent( Object source, String xtra_info )
    {
        super( source );
        // Replaces the "" default. A null here makes info() return null.
        xtraInfo = xtra_info;
    }

    /**
     * <br>
     * Description: A description string
     *
     * @return String representing the object
     *
     */
    @Override
    public String toString()
    {
        // A fixed text that includes neither the source nor the extra information.
        return "Application Control Event";
    }

    /**
     * <br>
     * Description: Returns the extra information of the event.
     *
     * @return extra information string
     *
     */
    public String info()
    {
        return this.xtraInfo;
    }

    /**
     * The initializer runs before the constructor body, so the one-argument constructor leaves
     * this as "".
     */
    private String xtraInfo = "";
} // end class ApplicationCtrlEvent
