package gov.va.med.hds.hdr.common.util;

/**
 * This interface is provided to establish a standard set of constants for process
 * control across the framework code.
 *
 */
public interface IProcessControl {

    /**
     * NOT_STARTED value - Indicates that the process has not yet been started.
     */
    public final int NOT_STARTED = 0;
    
    /**
     * STARTING value - Indicates that the process is in the process of starting.
     */
    public final int STARTING = 1;
    
    /**
     * STARTED value - Indicates that the process has been started, OK.
     */
    public final int STARTED = 2;
    
    /**
     * RUNNING value - Indicates that the process is in the running state, awaiting work.
     */
    public final int RUNNING = 3;
    
    /**
     * This method returns true if the implementing Threaded class has been started.
     * 
     * @return - boolean which returns true if the implementing class 
     * 		has been started, and false otherwise.
     */
    public boolean isStarted();

    /**
     * This method returns the symbolic name for the process, suitable for use when building
     * start and shutdown scripts.
     * 
     * @return - String - the symbolic name of the process to be started.
     */
    public String getSymbolicName();
}
