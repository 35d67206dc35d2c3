/*
 * Abstract daemon thread that takes console commands from a named pipe, on systems whose os.name
 * does not start with "Windows". open$In stores the pipe name and starts the thread. run loads
 * pipe settings through PropertyMgr, starts a StdinListener and reads its NIO pipe into a text
 * buffer, passing all text gathered so far to execute after every read. The buffer is cleared only
 * when execute returns true, so a partial line keeps growing until it is complete. pipeName is
 * static and is shared by all instances.
 */
package gov.va.med.hds.hdr.common.util;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;

import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.util.Date;

public abstract class StdinProcessor extends Thread {

    private static final String OS_NAME = System.getProperty("os.name");

    private final String EOL  = System.getProperty("line.separator");
    private static final String USER_DIR = System.getProperty("user.dir") + "/";
    private static final String APP_NAME = System.getProperty("ims.module");
    private static final String DEFAULT_PIPE_NAME = "log/.stdin";

    /**
     * Static, so setPipeName on any instance changes the pipe used by every later run loop.
     */
    protected static String pipeName = DEFAULT_PIPE_NAME;
    private StringBuffer sb = new StringBuffer();

    private byte[] b = new byte[128];
    /**
     * buf wraps b, so buf.array() in run is this same 128-byte array.
     */
    private ByteBuffer buf = ByteBuffer.wrap(b);

    private StdinListener stdin;

    // Creation time of this processor, printed with each executed command
    protected final Date startTime = new Date(System.currentTimeMillis());

    public StdinProcessor (String threadName) {
        super("StdinProcessor::" + threadName);
        setDaemon(true);
    }

    /**
     * Prints a banner with the creation time and reports true when the text ends with the platform
     * line separator, which tells run to discard it.
     */
    protected boolean execute (String cmd) {
        System.out.println("\n>>>>>> " + startTime.toString() + " <<<<<<");
        return cmd.endsWith(EOL);
    }

    public void setPipeName (String pipeName) {
        StdinProcessor.pipeName = pipeName;
    }
    public String getPipeName() {
        return stdin.getPipeName();
    }
    private void snooze(long millis) {
        try {
            sleep(millis);
        } catch (InterruptedException e) {
            // none needed
        }
    }

    /**
     * Trims and lowercases the name, then prefixes user.dir plus "/" unless it starts with a slash
     * or backslash. For example, " Log/.STDIN " becomes "<user.dir>/log/.stdin". Null returns the
     * current pipeName unchanged.
     */
    private String normalize (String name) {

        if (null != name) {

            StringBuffer normalized = new StringBuffer(name.trim().toLowerCase());

            if (!normalized.toString().matches("(?:/|\\\\).+")) {
                normalized.insert(0, USER_DIR);
            }

            return normalized.toString();

        } else {

            return pipeName;
        }
    }

    private void getProperties () {

        String mkfifoCmd = "mkfifo";	// Default when no command is configured

        PropertyMgr pm = PropertyMgr.getInstance();
        if (null != pm) {

            PropertyElement pe = pm.getProperty(
                    "/properties/node/*[@app_name='" + APP_NAME + "']/namedpipe");

            if (null != pe && !pe.isEmpty()) {

                pipeName = normalize(pe.getAttribute("name"));

                // A configured element replaces the default command with its command attribute,
                // which may be null. A null or empty command then leaves StdinListener's own
                // command in place.
                mkfifoCmd = pe.getAttribute("command");
            }
        }

        if (null != mkfifoCmd && 0 != mkfifoCmd.length()) {
            // The pipe path is appended because StdinListener runs the command as given, for
            // example "mkfifo /app/log/.stdin".
            StdinListener.setMkfifo(new StringBuffer(mkfifoCmd).append(" ").append(pipeName).toString());
        }
    }

    public void run () {

        // WARNING: DO NOT ATTEMPT TO CLOSE OR RE-OPEN STDIN BEYOND WHAT
        // 'StdinListener' DOES BELOW

        while (true) {
            try {

                // Reloaded on every pass of the outer loop, so configuration changes take effect
                // when the pipe is reopened.
                getProperties();

                stdin = new StdinListener(pipeName);
                Pipe.SourceChannel wormHole = stdin.getWormHole();

                stdin.setDaemon(true);
                stdin.start();

                int len = 0;
                while (-1 != (len = wormHole.read(buf))) {

                    if (0 == len) {
                        snooze(500);
                    } else {

                        sb.append(new String(buf.array(), 0, len));
                    }

                    // execute sees the whole accumulated text after every read, including reads
                    // that returned no bytes.
                    if (execute(sb.toString())) {
                        sb.setLength(0);
                    }

                    // Resets the position so the next read fills the array from index 0, which the
                    // String built above relies on.
                    buf.clear();
                    yield();
                } // No closing the pipe, as it'll
                    //  close standard-in as well
                    //  and we only get one shot here.

                if (execute(sb.toString())) {
                    sb.setLength(0);
                }
                // After end of stream, the loop pauses and then starts over with new properties
                // and a new StdinListener.
                snooze(5000);

            } catch (Exception e2) {
                e2.printStackTrace();
                // Any failure to set up or read the pipe ends the whole JVM with status 2.
                System.exit(2);
            }
        }
    }

    public void open$In (String pipeName) {

        if (!OS_NAME.startsWith("Windows")) {

            setDaemon(true);
            setPipeName(pipeName);
            this.start();
            // Gives run time to create the listener; if stdin is still null after 500 ms, the
            // message is skipped.
            snooze(500);
            if (null != stdin) {
                System.out.println("Reading stdin from " + getPipeName());
            }
        }
    }
}
