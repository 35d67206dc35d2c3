/*
 * Starts and stops a transformer process made up of one ServiceManager per configured domain. main
 * parses the command-line options and builds the Transformer, whose SupportComponents registers
 * the property managers that the domain list is read from. main then registers a VM shutdown hook,
 * optionally redirects stdout and stderr to files, and registers and starts the ServerManager
 * listener. After that, initServices creates the domains' service managers and starts their
 * message loaders, and a stdin command processor is opened. Shutdown, whether from the hook, the
 * "shutdown" stdin command or shutDown(), ends in shutdownSvr, which stops the registered
 * listeners before the service managers.
 */
package gov.ixlavia.transformer.systemcontrol;

import gov.ixlavia.common.logger.ErrorCode;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.common.util.ResourceManager;
import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.busobj.domain.CorrelatingDataDomain;
import gov.va.med.hds.hdr.common.util.GetArgs;
import gov.va.med.hds.hdr.common.util.StdinProcessor;
import gov.va.med.hds.hdr.nio.server.ServerManager;
import gov.va.med.hds.hdr.transformer.msgloader.HL7TextMessageListener;
import gov.va.med.hds.hdr.transformer.msgloader.oracle.OracleHL7TypedMessageListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Transformer is a framework-based application.
 **/

public class Transformer {

    private static boolean verbose = false;
    private static final String NL = System.getProperty("line.separator");
    private static final String version = "1.1.0";

    public static final int DEFAULT_TIMEOUT = 60000;

    public static final String APPLICATION_NAME       = "app_name";

    public static final String FRAMEWORK_BUILD_LOG_FILENAME = "build_log.txt";

  public static String ADMIN_QUEUE_NAME = "IMS_ADMIN_MSG_Q";
  public static final String MS_WINDOWS = "Windows";
  public final static String DEFAULT = "default";
  /**
   * Set by the constructor and returned by getInstance, so the most recently constructed instance
   * wins.
   */
  public static Transformer m_transformer;

  protected static final String TRANSFORMER_INIT_SESSION = "transformer";

  /**
   * Static, and set only by shutdownSvr; nothing in this class resets it.
   */
  private static boolean shutdownInProgress = false;
  /**
   * Set by shutDown so that a later VM shutdown hook does not start a second shutdownSvr thread.
   */
  private boolean jmsDrivenShutdown = false;
  private String applicationID;
  private String propFileName = "fhie_properties.xml";
  private String[] domains;
  /**
   * Listeners are kept in registration order; add and remove synchronize on this instance, as
   * shutdownSvr does.
   */
  private Vector<ApplicationCtrlListener> applicationCtrlListeners = new Vector<ApplicationCtrlListener>();
  private List<ServiceManager> serviceMgrs = new ArrayList<ServiceManager>();
  private SupportComponents sc;
  private PrintStream outFile = null;
  private PrintStream errFile = null;
  /**
   * Formats timestamps as year.month.day hour:minute:second followed by the numeric zone offset,
   * for example +0000.
   */
  private static final DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ssZ");

  // Shutdown hooks are threads which are executed when the VM is shut down
  // (either by Runtime.exit() or by Ctrl-C from the OS). Use this mechanism
  // to force flushing of data to disk etc.
  private Thread shutdownHook = new Thread("Shutdown") {
      public void run() {
          setPriority(Thread.MAX_PRIORITY);
          System.out.println(Transformer.class.getName() + " initiating shutdown: " + dateFormat.format(Calendar.getInstance().getTime()));
          String tName = "ShutdownServices";
          // When shutdownSvr has not already run through shutDown, it runs on a separate thread
          // named tName so that the loop below can find it by name and wait for it.
          if (jmsDrivenShutdown == false) {
              new Thread(tName) {
                  public void run() {
                      jmsDrivenShutdown = false;
                      shutdownSvr(jmsDrivenShutdown);
                  }
              }.start();
          }
          // wait for the services shutdown thread to finish
          Thread[] threads = new Thread[Thread.activeCount()];
          // Copies the currently active threads into an array sized from activeCount, which is
          // only an estimate, so slots may be left null.
          Thread.enumerate(threads);
          for (int i=0; i < threads.length; i++) {
              if (null != threads[i]) {
                  String threadName = threads[i].getName();
                  System.out.println(threadName);
                  // Joins only the first thread named ShutdownServices and stops searching after
                  // it; every thread name seen before it is printed.
                  if (null != threadName && threadName.equals(tName)) {
                      try {
                          threads[i].join();
                      }
                      catch (java.lang.InterruptedException e) {
                          e.printStackTrace();
                      }
                      break;
                  }
              }
          }
          System.out.println(Transformer.class.getName() + " completed shutdown: " + dateFormat.format(Calendar.getInstance().getTime()));
          // if the std output was redirected, flush and close it cleanly
          if (null != outFile) {
              // Closed after the services shutdown thread has been joined.
              outFile.flush();
              outFile.close();
          }
          // Like outFile, the redirected stderr is closed only after the services thread has
          // finished, so its output still reaches the file.
          if (null != errFile) {
              errFile.flush();
              errFile.close();
          }
      }
  };

  private static final String STDIN_PIPE = "log/.transformer.stdin";
  private static final String IMS_MODULE = System.getProperty("ims.module",
                                                             Transformer.class.getName());

  /**
   * Handles commands read from the stdin pipe; each command is trimmed and lower-cased before it
   * is compared.
   */
  private StdinProcessor stdin = new StdinProcessor("Stdin") {
      protected boolean execute(String cmd) {
          if ("shutdown".equals(cmd.toLowerCase().trim())) {
              // The hook is unregistered before being started by hand, so System.exit does not run
              // the same Thread again, which would fail because a thread cannot be started twice.
              Runtime.getRuntime().removeShutdownHook(shutdownHook);
              shutdownHook.start();
              try {
                  // If the wait is interrupted, System.exit is skipped and the command still falls
                  // through to super.execute.
                  shutdownHook.join();
                  System.exit(0);
              } catch (InterruptedException ie) {
                  // interrupted while waiting for the shutdown hook
              }
          } else if ("stats".equals(cmd.toLowerCase().trim())) {
              // Memory figures come from Runtime and are in bytes, followed by the statistics of
              // each listener type.
              Runtime rt = Runtime.getRuntime();
              StringBuffer sb = new StringBuffer("\n>>>>>> ");
              sb.append(IMS_MODULE);
              sb.append(" Stats " + new Date(System.currentTimeMillis()) + " <<<<<<");
              sb.append("\nTotal memory: ");
              sb.append(rt.totalMemory());
              sb.append("\n\tMaximum memory: ");
              sb.append(rt.maxMemory());
              sb.append("\n\t   Free memory: ");
              sb.append(rt.freeMemory());
              sb.append("\n");
              System.out.println(sb.toString());
              OracleHL7TypedMessageListener.printStats();
              HL7TextMessageListener.printStats();
              CorrelatingDataDomain.printStats();
          } else if ("reset".equals(cmd.toLowerCase().trim())) {
              OracleHL7TypedMessageListener.resetStats();
              HL7TextMessageListener.resetStats();
              CorrelatingDataDomain.resetStats();
          } else if ("gc".equals(cmd.toLowerCase().trim())) {
              System.gc();
          }
          // Every command, including those handled above, is also passed to the base processor,
          // and its result is returned.
          return super.execute(cmd);
      }
  };

  protected Transformer(String p_file, String app_id) throws Exception {
      // The application type "transformer" and this id select the app node that SupportComponents
      // registers as "app_node_key"; it registers that key only when both type and id are
      // non-null.
      this(p_file, app_id, new SupportComponents(p_file, TRANSFORMER_INIT_SESSION, app_id));
  }

  public Transformer(String propertiesFileName,
                     String applicationId,
                     SupportComponents supportCompmponents) throws Exception {

      propFileName = propertiesFileName;
      m_transformer = this;
      applicationID = applicationId;

      sc = supportCompmponents;
      // Retrieve the list of domains to be started from the "app"
      // node properties
      PropertyMgr app_pm = PropertyMgr.getInstance ("app_node_key");
      // The domains come from the starting-domain elements of the app node, in document order;
      // initServices later creates one ServiceManager per entry.
      domains = sc.getDomainList(app_pm);

      getVersionAndBuild();
  }

  public static Transformer getInstance () {
      return m_transformer;
  }

  //Set TRUE in order to print extra messages
  public static boolean getVerbose() {
      return verbose;
  }

    private static void setVerbose(boolean verbose) {
        Transformer.verbose = verbose;
    }


    /**
     * Creates a ServiceManager for each domain to start, and registers
     * and starts the message loaders it provides.
     **/
    protected void initServices () {
        String methodName = "initServices";
        try {
            // A ServiceManager is added before its loaders are started, so shutdownSvr will later
            // reach it even if a loader fails to start.
            serviceMgrs = new ArrayList(domains.length);
            for (int i = 0; i < domains.length; i++) {
                ServiceManager svcMgr = new ServiceManager(domains[i]);
                serviceMgrs.add(svcMgr);
                if (svcMgr.messageLoadingSvcsAvailable()) {
                    List loaders = svcMgr.getJMSMessageLoaders();
                    Iterator iter = loaders.iterator();
                    ApplicationCtrlListener listener = null;
                    while (iter.hasNext()) {
                        // Each loader must implement ApplicationCtrlListener; otherwise the cast
                        // throws and the catch below ends the process.
                        listener = (ApplicationCtrlListener) iter.next();
                        this.addApplicationCtrlListener(listener);
                        // Each loader is registered and then started with a null event, unlike
                        // startFileLoading, which passes a real event.
                        listener.startFileLoading(null);
                }
            }
          }
        } catch (Exception ex) {
           // A failure in any domain logs the error and ends the whole process with status 1.
           IMSException.getIMSException (ex, ex.getMessage(), null, ErrorCode.CRBA_021, null);
           ex.printStackTrace();
           System.exit(1);
        }
    }


    private void open$In() {
        // Opens the command pipe that feeds execute above; this is the last step of startup in
        // main.
        stdin.open$In(STDIN_PIPE);
    }


  /**
   * The default infrastructure methods are meant to be overriden by specific providers.
   **/
    protected void initGraphCollectionMgrs () {
  }

  public static boolean isShuttingDown () {
      return shutdownInProgress;
  }

  /**
   * Shuts down the server outside of the VM shutdown hook.
   **/
  public synchronized void shutDown() {
    // Setting the flag first stops the VM shutdown hook from repeating the work; the nested call
    // to shutdownSvr reuses the monitor this method already holds.
    jmsDrivenShutdown = true;
    shutdownSvr(true);
  }

  /**
   * @return - a list of domains to initialize.
   **/
  protected String[] getDomainsToStart () {
      return domains;
  }

    /**
     * shutdownSvr shuts down the server. Notifies and removes all application
     * control listeners, then shuts down and removes all service managers.
     **/
    public synchronized void shutdownSvr(boolean fromShutdownHook) {
        String methodName = "shutdownSvr";
        // Stays true for the rest of the process, even once both lists are empty.
        shutdownInProgress = true;
        ApplicationCtrlEvent event = new ApplicationCtrlEvent(this);
        Iterator iter = applicationCtrlListeners.listIterator();
        while (iter.hasNext()) {
            ApplicationCtrlListener listener = (ApplicationCtrlListener) iter.next();
            // All listeners get the same event, in registration order, and each is removed as it
            // is notified, so a second call finds nothing left to stop.
            listener.shutdown(event);
            iter.remove(); 
          }

        Iterator iter1 = serviceMgrs.iterator();
        while (iter1.hasNext()) {
            ServiceManager svcMgr = (ServiceManager) iter1.next();
            // Service managers are stopped only after every listener has been stopped, and they
            // are removed as well.
            svcMgr.shutdown();
            iter1.remove(); 
          }
      }

    /**
     * Starts file loading on all registered application control listeners.
     * @param target The target identifier passed on in the event, may be null.
     **/
    public void startFileLoading (String target) {
        // One event is shared by all listeners; the size is read once, before the loop, which runs
        // without holding the listener lock.
        ApplicationCtrlEvent event = new ApplicationCtrlEvent(this,target);
        int size = applicationCtrlListeners.size();
        for (int i = 0; i < size; i++) {
            ApplicationCtrlListener listener = applicationCtrlListeners.elementAt(i);
            listener.startFileLoading(event);
        }
    }
  
    /**
     * Stops file loading on all registered application control listeners.
     **/
    public void stopFileLoading (String target) {
        ApplicationCtrlEvent event = new ApplicationCtrlEvent(this, target);
        int size = applicationCtrlListeners.size();
        for (int i=0; i<size; i++) {
            ApplicationCtrlListener listener = applicationCtrlListeners.elementAt(i);
            listener.stopFileLoading(event);
      }
  }

  public String getVersionAndBuild() {
      // Yields, for example, "FHIE Version: 1.1.0", a line separator, and then the contents of
      // build_log.txt or the not-found notice.
      return "FHIE Version: " + getVersion() + NL +
                         getBuildInfo(FRAMEWORK_BUILD_LOG_FILENAME);
  }

  /**
   * @return a String with build information that was stored as a resource
   * during build, or a notice if it cannot be found.
   **/
  public String getBuildInfo(String filename) {
      try {
          // Only an IOException is turned into the notice; any other exception reaches the caller.
          return ResourceManager.loadFileIntoString(filename);
      } catch (IOException ex) {
          return "Cannot find the build information in the distribution.";
      }
  }

  /**
   * @return a list of managers.
   **/
  public ServiceManager[] getServiceManagers() {
      // The array is a snapshot, so changing it does not change the managed list.
      return serviceMgrs.toArray(new ServiceManager[serviceMgrs.size()]);
}

public String getApplicationID() {
  return applicationID;
}

public String getAdminQueue() {
  return ADMIN_QUEUE_NAME;
}

public String getVersion() {
  return version;
}

public synchronized void addApplicationCtrlListener (ApplicationCtrlListener l) {
    // Duplicates, judged by equals, are ignored, so a listener registered twice is still notified
    // only once.
    if(applicationCtrlListeners.contains(l)) return;
    applicationCtrlListeners.addElement(l);
}

public synchronized void removeApplicationCtrlListener (ApplicationCtrlListener l) {
    applicationCtrlListeners.removeElement(l);
}

    /**
     * Return a Thread that performs cleanup
     */
    private Thread getShutdownHook() {
        return shutdownHook;
    }


    public void setOutFile(PrintStream outFile) {
        this.outFile = outFile;
    }

    public PrintStream getOutFile() {
        return outFile;
    }

    private void setErrFile(PrintStream errFile) {
        this.errFile = errFile;
    }

    private static PrintStream openAlternateIO(String fileName) {
        PrintStream altIO = null;
        try {
            // An existing file is truncated, because FileOutputStream opens it in overwrite mode.
            altIO = new PrintStream(new FileOutputStream(fileName));
        } catch (Exception e) {
            String cause = ((null != e.getLocalizedMessage()) ?
                            e.getLocalizedMessage() : e.getClass().getName());
            System.err.println(cause + NL +
                               "Unable to open " + fileName +
                               ". Using default stdio instead.");
        }
        // A null result means the file could not be opened; main then leaves that stream at its
        // default.
        return altIO;
    }


public static void main(String[] args) {
  PrintStream outFile = null;
  PrintStream errFile = null;
  // The original streams are kept so that startup messages and startup failures still reach the
  // console after redirection.
  PrintStream stdout = System.out;
  PrintStream stderr = System.err;

  GetArgs getOpts = new GetArgs(Transformer.class,
                                args,
                                "svc_name:app_props:out:err",
                                "verbose",
                                "svc_name");

  // With no svc_name given this is null, and it becomes the application id used to select the app
  // node.
  String svc_name = getOpts.getArg ("svc_name", null);  // the service name
  setVerbose(getOpts.getUnaryOpt("verbose", false));
  stdout.println(Transformer.class.getName() + " initiating startup: " + dateFormat.format(Calendar.getInstance().getTime()));
  if (getVerbose()) { System.out.println("Using service name = "+svc_name); }

  try {
      String applicationProperties = (getOpts.hasOpt("app_props")) ?
          getOpts.getArg("app_props") :
          "fhie_properties.xml";
      Transformer trans = new Transformer(applicationProperties, svc_name);
      // The hook is registered before redirection and later flushes and closes whichever files
      // were opened.
      Runtime.getRuntime().addShutdownHook(trans.getShutdownHook());

      // If specified redirect stdio so we know where all this info is going...

      if (getOpts.hasOpt("out")) {

          outFile = openAlternateIO(getOpts.getArg("out"));
          trans.setOutFile(outFile);
      }
      if (getOpts.hasOpt("err")) {
          errFile = openAlternateIO(getOpts.getArg("err"));
          trans.setErrFile(errFile);
      }
      // Redirection happens only when the file opened; otherwise output stays on the console.
      if (null != outFile) {
          System.setOut(outFile);
      }
      if (null != errFile) {
          System.setErr(errFile);
      }

      ApplicationCtrlListener acl = ServerManager.getInstance();
      // The ServerManager is started before it is registered and before any domain services exist,
      // and registering it lets shutdownSvr stop it.
      acl.startFileLoading(null);
      trans.addApplicationCtrlListener(acl);

      // Exits the process with status 1 if any domain fails, so the steps below run only when
      // every domain started.
      trans.initServices();
      trans.open$In();
      stdout.println(Transformer.class.getName() + " completed startup: " + dateFormat.format(Calendar.getInstance().getTime()));
  }
  catch (Exception ex) {
      stderr.println("An exception occurred trying to start the transformer.");
      ex.printStackTrace();
      // A startup failure exits with status 1, as do failures in initServices.
      System.exit(1);
  }
}

}
