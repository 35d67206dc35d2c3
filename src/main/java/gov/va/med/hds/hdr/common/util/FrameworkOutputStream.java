/*
 * Wraps an output stream in an autoflushing PrintStream that copies every printed or written value
 * into a shared text buffer and hands that buffer to the registered listeners before deciding
 * whether to pass the value on. Each print, println and write override appends to outStr, calls
 * notifyListeners, then writes through super only while printOutput is true. Listeners may rewrite
 * the buffer in place. With FrameworkSyncListener, values printed before the call that brings in
 * its match string are not written to the underlying stream, and the matching line is removed from
 * the buffer.
 */
package gov.va.med.hds.hdr.common.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Extends PrintStream to capture and forward I/O.
 *
 */
public class FrameworkOutputStream
    extends PrintStream
{
    /**
     * Listeners are called in the order they were added, on every print, println and write.
     */
    protected Vector<FrameworkSyncListener> listeners =
        new Vector<FrameworkSyncListener>();
    /**
     * Accumulates everything printed or written since listeners last trimmed it; the same instance
     * goes to every listener, which may clear or rewrite it in place.
     */
    protected StringBuffer outStr = new StringBuffer();

    /**
     * Set from the listeners' reply on each call; with no listeners it keeps its previous value,
     * starting as true, so all output passes through.
     */
    private boolean printOutput = true;

    public FrameworkOutputStream(OutputStream out)
    {
        // Autoflush is on, so PrintStream flushes after println calls and byte-array writes.
        super(out, true);
     }

    private void notifyListeners(StringBuffer signal)
    {
        for(Enumeration enumeration = listeners.elements();
        enumeration.hasMoreElements();)
        {
            FrameworkSyncListener listener =
                (FrameworkSyncListener) enumeration.nextElement();
            // Each listener overwrites printOutput, so only the last listener's reply decides
            // whether the value is printed; earlier replies are discarded.
            printOutput = listener.ioEvent(signal);
        }

    }

    public void print(boolean b)
    {
        outStr.append(b);
        notifyListeners(outStr);
        if(printOutput)
        {
            super.print(b);
        }
        else
        {
            // Only this overload flushes when output is withheld; the other overrides simply skip
            // the write.
            this.flush();
        }
    }

    public void print(char c)
    {
        outStr.append(c);
        notifyListeners(outStr);
        if(printOutput)
        {
            super.print(c);
        }
    }

    public void print(char[] s)
    {
        outStr.append(s);
        notifyListeners(outStr);
        if(printOutput)
        {
            super.print(s);
        }
    }

    public void print(double d)
    {
        outStr.append(d);
        notifyListeners(outStr);
        if(printOutput)
        {
            super.print(d);
        }
    }

    public void print(float f)
    {
        outStr.append(f);
        notifyListeners(outStr);
        if(printOutput)
        {
            super.print(f);
        }
    }

    public void print(int i)
    {
        outStr.append(i);
        notifyListeners(outStr);
        if(printOutput)
        {
            super.print(i);
        }
    }

    public void print(long l)
    {
        outStr.append(l);
        notifyListeners(outStr);
        if(printOutput)
        {
            super.print(l);
        }
    }

    public void print(String s)
    {
        outStr.append(s);
        notifyListeners(outStr);
        if(printOutput)
        {
            super.print(s);
        }
    }

    public void println(boolean x)
    {
        // Only the value goes into outStr; the line separator written by super.println is not
        // added, so successive println values run together in the buffer that a listener splits on
        // line separators.
        outStr.append(x);
        notifyListeners(outStr);
        if(printOutput)
        {
            super.println(x);
        }
    }

    public void println(char x)
    {
        outStr.append(x);
        notifyListeners(outStr);
        if(printOutput)
        {
            super.println(x);
        }
    }

    public void println(char[] x)
    {
        outStr.append(x);
        notifyListeners(outStr);
        if(printOutput)
        {
            super.println(x);
        }
    }

    public void println(double x)
    {
        outStr.append(x);
        notifyListeners(outStr);
        if(printOutput)
        {
            super.println(x);
        }
    }

    public void println(float x)
    {
        outStr.append(x);
        notifyListeners(outStr);
        if(printOutput)
        {
            super.println(x);
        }
    }

    public void println(int x)
    {
        outStr.append(x);
        notifyListeners(outStr);
        if(printOutput)
        {
            super.println(x);
        }
    }

    public void println(long x)
    {
        outStr.append(x);
        notifyListeners(outStr);
        if(printOutput)
        {
            super.println(x);
        }
    }

    public void println(String x)
    {
        outStr.append(x);
        notifyListeners(outStr);
        if(printOutput)
        {
            super.println(x);
        }
    }

    public void write(byte[] b, int off, int len)
    {
        // Decodes the bytes with the platform default charset before buffering, while the raw
        // bytes go to super.write unchanged.
        outStr.append(new String(b, off, len));
        notifyListeners(outStr);
        if(printOutput)
        {
            super.write(b, off, len);
        }
    }

    public void write(byte b)
    {
        // The cast sign-extends, so a byte of -23 becomes the char U+FFE9 in the buffer.
        outStr.append((char)b);
        notifyListeners(outStr);
        if(printOutput)
        {
            // PrintStream has no write(byte), so this calls write(int) with the widened value.
            super.write(b);
        }
    }

    public void write(int b)
    {
        outStr.append((char)b);
        notifyListeners(outStr);
        if(printOutput)
        {
            super.write(b);
        }
    }
    /**
     * There is no duplicate check: a listener added twice is called twice per write.
     */
    public void addListener(FrameworkSyncListener listener)
    {
        listeners.add(listener);
    }
}
