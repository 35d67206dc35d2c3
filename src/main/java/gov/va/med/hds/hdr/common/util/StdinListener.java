/*
 * Creates a named pipe on disk when it is absent by running an external mkfifo command, then on
 * its own thread swaps System.in for that pipe and copies each chunk read from it into an
 * in-process NIO pipe. Every constructor goes through init, which resolves the path, opens a fresh
 * NIO pipe and runs the command only if the file does not exist. Callers take the source end from
 * getWormHole() and call start(). The NIO pipe and its sink are static, so creating another
 * instance also redirects the writes of any listener that is already running.
 */
package gov.va.med.hds.hdr.common.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.nio.channels.spi.SelectorProvider;

public class StdinListener extends Thread {

    // Default command that is run to create a 'named pipe' for
    // stdin to the JVM process (Linux/Unix only)
    private static String mkfifoCmd = "/usr/bin/mkfifo log/.stdin";
    /**
     * Static and replaced by each init, so all instances share the most recently opened pipe.
     */
    private static Pipe wormHole;
    private static Pipe.SinkChannel drain;

    private File pipe;

    public StdinListener(String pipeName)
                                        throws IOException, InterruptedException {
        init(new File(pipeName));
    }
    public StdinListener(File pipe)
                                        throws IOException, InterruptedException {
        init(pipe);
    }
    public StdinListener ()
    throws IOException, InterruptedException {
        init(new File ("log/.stdin"));
    }
    /**
     * A null argument is ignored and the previous command stays. The setting is static, so it
     * applies to every later init.
     */
    public static void setMkfifo (String mkfifoCmd) {
        if (null != mkfifoCmd) {
            StdinListener.mkfifoCmd = mkfifoCmd;
        }
    }

    private void init (File pipe)
                                throws IOException, InterruptedException {

        this.pipe = pipe.getCanonicalFile();

        wormHole = SelectorProvider.provider().openPipe();
        drain = wormHole.sink();

        // The command runs exactly as configured and is not given this path. The default command
        // creates log/.stdin, so a custom path needs a command that names it.
        if (!pipe.exists()) {

            Process mkfifo = Runtime.getRuntime().exec(mkfifoCmd);
            BufferedInputStream bis = new BufferedInputStream(mkfifo.getInputStream());

            // Blocks until the command exits; its output is read only after that, and only on
            // failure.
            int rslt = mkfifo.waitFor();

            if (0 != rslt) {

                int len = 0;
                // The buffer holds at least 128 bytes, even when nothing is buffered yet.
                byte[] b = new byte[Math.max(bis.available(), 128)];

                while (-1 != (len = bis.read(b))) {
                    System.out.print(new String(b, 0, len));
                }
                bis.close();

                BufferedInputStream err = new BufferedInputStream(mkfifo.getErrorStream());
                while (-1 != (len = err.read(b))) {
                    System.err.print(new String(b, 0, len));
                }
                err.close();

                throw new IOException("Failed to created named pipe (Completion code=" +
                        rslt + "): " + mkfifoCmd);
            }
        }
    }

    public Pipe.SourceChannel getWormHole () {
        return wormHole.source();
    }

    private void openNamedPipe () {

        // Keep retrying until the named pipe can be opened, then use it as stdin
        FileInputStream fis = null;
        // Opening a FIFO for reading blocks until a writer opens it. If the file is missing, this
        // retries every 5 seconds, with no limit.
        while (null == fis) {
            try {
                fis = new FileInputStream(pipe);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                fis = null;
                snooze(5000);
            }
        }
        // System.setIn is process-wide, so every reader of System.in now reads the pipe.
        System.setIn(fis);
    }

    private void closeNamedPipe () {
        try {
            if (null != System.in) {
                System.in.close();
            }
        } catch (Exception e1) {
        }
    }

    /**
     * An interrupt only ends the sleep early; the interrupt is swallowed.
     */
    private void snooze (long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException s) {
        }
    }

    public String getPipeName () {
        try {
            return pipe.getCanonicalPath();
        } catch (IOException e) {
            // Falls back to the absolute path when the canonical path cannot be resolved.
            return pipe.getAbsolutePath();
        }
    }

    public void run () {

        byte[] write = null;
        byte[] read = new byte[128];

        setName("StdinListener[" + getId() + "]");

        openNamedPipe();

        int len = 0;

        try {
            while (true) {

                try {

                    // A read returns -1 once every writer has closed the FIFO; the loop then
                    // sleeps 3 seconds and reads again. Each chunk is copied to an array of
                    // exactly len bytes, so no stale bytes from the 128-byte buffer are sent.
                    while (-1 != (len = System.in.read(read))) {

                        write = new byte[len];
                        System.arraycopy(read, 0, write, 0, len);

                        drain.write(ByteBuffer.wrap(write));

                        yield();
                    }

                    snooze(3000);

                } catch (Exception e) {

                    // After any read or write error, stdin is closed and the named pipe reopened;
                    // the retry loop in openNamedPipe waits until that succeeds.
                    e.printStackTrace();
                    closeNamedPipe();
                    openNamedPipe();
                }
            }
        } finally {
            // Runs only when a Throwable that is not an Exception escapes the endless loop.
            closeNamedPipe();
        }
    }
}
