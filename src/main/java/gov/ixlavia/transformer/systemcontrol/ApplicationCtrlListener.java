package gov.ixlavia.transformer.systemcontrol;

import java.util.EventListener;

/**
 ************************************************************
 * Title: ApplicationCtrlListener <br>
 * <br>
 * Description: Work with potential listeners of this sort
 * of event. <br>
 *
 ************************************************************
 */
public interface ApplicationCtrlListener extends EventListener
{

    /**
     ********************************************************
     * Method Description: start File Loading, called when
     * system operations stop so potential file loads can start.
     *
     * @param info source of event
     *
     ********************************************************
     */
    public void startFileLoading( ApplicationCtrlEvent info );

    /**
     ********************************************************
     * Method Description: stop File Loading, stop any
     * potential file loads when exiting.
     *
     * @param info source of event
     *
     ********************************************************
     */
    public void stopFileLoading( ApplicationCtrlEvent info );

    /**
     ********************************************************
     * Method Description: shutdown, called on shutdown.
     *
     * @param info source of event
     *
     ********************************************************
     */
    public void shutdown( ApplicationCtrlEvent info );
}
