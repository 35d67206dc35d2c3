package gov.va.med.hds.hdr.common.util;

import java.io.File;
import java.util.List;

/**
 * Base of the framework process controls. A subclass builds the command line in cmdCol and
 * calls init last; run() then launches it with startProcess and waits on isStarted.
 */
public abstract class FrameworkProcessControl extends Thread implements IProcessControl
{
    /**
     * The command line, filled by the subclass constructor.
     */
    protected List<String> cmdCol;

    /**
     * The Java runtime the launched programs run on: JAVA_HOME, else the running JVM's home.
     */
    static final String JAVA_HOME = (null != System.getenv("JAVA_HOME")) ?
        System.getenv("JAVA_HOME") : System.getProperty("java.home");

    protected String javaHome = JAVA_HOME;

    /**
     * ORB jars prepended to the boot class path, relative to the initial directory.
     */
    protected String ORBlibs = "cots/Orbacus-4.1.2/lib/OB.jar:cots/Orbacus-4.1.2/lib/OBNaming.jar";

    protected String cwd = System.getProperty("user.dir");

    /**
     * Inserted after the java command with debug: the child listens on port 8010 and suspends
     * until a debugger attaches.
     */
    private static final String[] debugArgs = {"-Xrunjdwp:transport=dt_socket,server=y,address=8010,suspend=y", "-Xdebug", "-Xnoagent"};

    /**
     * Text the child prints on its standard output once it has started; null when there is none.
     */
    private final String syncString;

    /**
     * state[0] holds one of the IProcessControl values; FrameworkSyncListener sets STARTED.
     */
    private final int[] state = {NOT_STARTED};

    private Process proc;

    protected FrameworkProcessControl(String syncString)
    {
        this.syncString = syncString;
    }

    /**
     * Called last by the subclass constructor. With a sync text, System.out is wrapped so that
     * the child's output echoed there marks the process started when the text appears.
     */
    protected void init(boolean debug)
    {
        if (debug)
        {
            for (int i = debugArgs.length - 1; i >= 0; i--)
            {
                cmdCol.add(1, debugArgs[i]);
            }
        }

        if (null != syncString)
        {
            FrameworkOutputStream out = new FrameworkOutputStream(System.out);

            out.addListener(new FrameworkSyncListener(state, syncString));
            System.setOut(out);
        }
    }

    public String getInitialDir()
    {
        return cwd;
    }

    /**
     * Runs the command in the initial directory with a reader on each of its output streams.
     * Without a sync text the process counts as started as soon as it runs.
     */
    public void startProcess() throws Exception
    {
        state[0] = STARTING;
        proc = Runtime.getRuntime().exec(cmdCol.toArray(new String[cmdCol.size()]),
                null,
                new File(getInitialDir()));

        if (null == syncString)
        {
            synchronized (state)
            {
                state[0] = STARTED;
            }
        }

        new FrameworkProcessReader(this, getSymbolicName() + " stdout", new StdIOListener(proc),
            StdIOListener.TYPE_STDOUT, proc).start();
        new FrameworkProcessReader(this, getSymbolicName() + " stderr", new StdIOListener(proc),
            StdIOListener.TYPE_STDERR, proc).start();
    }

    /**
     * The process this control launched, or null when none was launched or it ended before it
     * started.
     */
    public Process getProcessObject()
    {
        if (null != proc && !isStarted())
        {
            try
            {
                proc.exitValue();
                proc = null;
            }
            catch (IllegalThreadStateException e)
            {
                // still running
            }
        }
        return proc;
    }

    public boolean isStarted()
    {
        synchronized (state)
        {
            return STARTED <= state[0];
        }
    }

    /**
     * Checks once a second whether process pid is still there.
     *
     * @return true when the process is gone within the given seconds.
     */
    public boolean monitorProcess(String pid, int seconds)
    {
        try
        {
            for (int i = 0; i <= seconds; i++)
            {
                if (0 != runAndClose(new String[] {"kill", "-0", pid}, null))
                {
                    return true;
                }
                if (i < seconds)
                {
                    sleep(1000);
                }
            }
        }
        catch (Exception e)
        {
            System.err.println("Unable to monitor process " + pid + " (" + e.getLocalizedMessage() + ")");
        }
        return false;
    }

    /**
     * Stops process pid: TERM first, then KILL when it is still there after 15 seconds.
     */
    public void shutdownProcess(String pid) throws Exception
    {
        String[] signals = {"-TERM", "-KILL"};

        for (int i = 0; i < signals.length; i++)
        {
            runAndClose(new String[] {"kill", signals[i], pid}, null);
            if (monitorProcess(pid, 15))
            {
                return;
            }
        }
        throw new FrameworkControlException("Process " + pid + " could not be stopped.");
    }

    /**
     * Runs cmd in dir (null: this process's directory), waits for it and closes its streams.
     */
    protected static int runAndClose(String[] cmd, File dir) throws Exception
    {
        Process p = Runtime.getRuntime().exec(cmd, null, dir);
        try
        {
            return p.waitFor();
        }
        finally
        {
            p.getInputStream().close();
            p.getOutputStream().close();
            p.getErrorStream().close();
        }
    }

    /**
     * Destroys the process this control launched, if any.
     */
    public void kill()
    {
        if (null != proc)
        {
            proc.destroy();
        }
    }
}
