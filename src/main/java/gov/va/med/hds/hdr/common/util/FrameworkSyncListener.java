package gov.va.med.hds.hdr.common.util;

public class FrameworkSyncListener
{
    private String compareString;
    /**
     * state[0] is shared with the caller, and STARTED or more means the text was already found. The
     * array also serves as the lock.
     */
    private int[] state;
    private final String NL = System.getProperty("line.separator");

    /*
     * FrameworkSyncListener is a class to match a string and strip matched input
     * from an input buffer. It also returns true if matched text is encountered
     * so that the I/O can be handled generically.
     */
    public FrameworkSyncListener(int[] state, String str )
    {
        compareString = str;
        this.state = state;
    }

    public boolean ioEvent(StringBuffer buf)
    {
        String[] lines;
        boolean found = false;

        // After a match every call returns true and leaves the buffer untouched.
        if(IProcessControl.STARTED <= state[0])
        {
            return true;
        }

        synchronized (buf)
        {
            // Trailing empty lines are dropped and every kept line gets NL, so "ab" comes back as
            // "ab" + NL.
            lines = buf.toString().split(NL);
            buf.setLength(0);
            int i;
            for(i = 0; i < lines.length; i++)
            {
                String line = lines[i];
                if(-1 == line.indexOf(compareString))
                {
                    buf.append(line + NL);
                }
                else
                {
                    synchronized (state)
                    {
                        state[0] = IProcessControl.STARTED;
                        found = true;
                    }
                    break;
                }
            }
            // Skips the matched line, which is the only one removed; without a match i already
            // equals lines.length.
            while (++i < lines.length)
            {
                String line = lines[i];
                buf.append(line + NL);
            }
        }
        return found;
    }
}
