package gov.va.med.hds.hdr.common.util;

import java.io.IOException;
import java.io.InputStream;

/*
 * A thread to block while waiting for IO, extract the available IO if any,
 * call the I/O event handler, and wait again. This allows the main thread
 * to wait on external processes asynchronously by calling the
 * Process.exitValue() method, which will throw an Illegal ThreadState
 * exception if the process has not exited.
 */
class FrameworkProcessReader extends Thread
{
    /**
     * Receives each chunk of output tagged with type.
     */
    final StdIOListener stdIOListener;
    /**
     * StdIOListener.TYPE_STDOUT reads the process's standard output and TYPE_STDERR its standard
     * error; any other value leaves the pipe null.
     */
    final int type;
    final Process proc;
    final FrameworkProcessControl control;

    FrameworkProcessReader(FrameworkProcessControl ctrl,
                           String name, StdIOListener listener, int which,
                           Process p)
    {
        super(name);
        control = ctrl;
        this.stdIOListener = listener;
        this.type = which;
        this.proc = p;
    }

    /**
     * Reads only what available() reports, so it never blocks. Returns -1 at end of stream or when
     * available() fails, 0 when nothing was waiting, otherwise the last byte read.
     */
    private int readIO(InputStream pipe)
    {
        int chr = -1;
        int cnt;

        try
        {
            StringBuffer str = new StringBuffer();
            cnt = chr = pipe.available();
            while (0 < cnt--)
            {
                chr = pipe.read();
                if (-1 != chr)
                {
                    // Each byte becomes one char, with no charset decoding.
                    str.append((char)chr);
                }
            }
            // Called even when no bytes were waiting, with an empty string.
            stdIOListener.stdIOEvent(type, str.toString());
        }
        catch (IOException ex)
        {
            try
            {
                pipe.close();
            }
            catch (IOException e)
            {
                //just close the pipe
            }
        }
        catch (FrameworkControlException fce)
        {
            fce.printStackTrace();
            try
            {
                pipe.close();
            }
            catch (IOException ex)
            {
                //just close the pipe
            }
        }
        return chr;
    }

    public void run()
    {
        InputStream
            pipe =
                (StdIOListener.TYPE_STDOUT == type) ?
                proc.getInputStream() :
                (StdIOListener.TYPE_STDERR == type)?
                proc.getErrorStream() :
                null;

        int chr = 0;

        // Polling stops once the control reports started, or below when the process has exited or
        // the pipe reached end of stream.
        while (!control.isStarted())
        {
            try
            {
                // Throws IllegalThreadStateException while the process runs; once it returns, the
                // leftover output is drained one last time before the pipe is closed.
                proc.exitValue();
                readIO(pipe);
                try
                {
                    pipe.close();
                }
                catch (IOException e)
                {
                    //just close the pipe
                }
            }
            catch (IllegalThreadStateException ex)
            {
                //Process has not exited. Read the I/O.
                chr = readIO(pipe);
                yield();
                try
                {
                    // Polls about once a second.
                    sleep(1000);
                }
                catch(InterruptedException iex)
                {
                    //continue
                }
                // Only end of stream ends the loop here; a 0 or a byte value keeps polling.
                if(-1 != chr)
                {
                    //Stream has not been closed. Re-check for more I/O
                    continue;
                }
            }
            //Process has exited or stream has been closed, must terminate.
            proc.destroy();
            break;
        }
    }
}
