/*
 * Computes SHA-1 digests of strings, byte arrays and HL7 messages, drawing MessageDigest instances
 * from a shared commons-pool StackObjectPool for which the class itself is the factory. The static
 * initializer builds the pool and fills it with 50 digests. Each checksum method borrows a digest,
 * computes, resets and returns it, and rewraps any failure as NoSuchAlgorithmException.
 * checkSumHL7 hashes four metadata fields plus everything after the first two segments, and
 * toString renders digests as lowercase hex. main is a load driver that runs 100 threads of 1000
 * HL7 checksums each over a message read from a file.
 */
package gov.va.med.hds.hdr.common.util;

import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.MessageMetaData;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.StackObjectPool;
import org.apache.commons.pool.impl.StackObjectPoolFactory;

public final class HL7Checksum implements PoolableObjectFactory
{
    /**
     * A one-character string holding a carriage return, the HL7 segment terminator; used both as
     * the split regex and as the separator appended in main.
     */
    private final static String SEG_TERM = new String(new byte[]{0x0d});

    /**
     * Shared by every caller of the static checksum methods.
     */
    private static StackObjectPool mdPool;
    static
    {
        // The arguments are the factory, the most idle digests kept (100) and the initial stack
        // capacity (50); a digest returned when 100 are already idle is discarded.
        StackObjectPoolFactory poolFactory =
            new StackObjectPoolFactory(new HL7Checksum(), 100, 50);
        mdPool = (StackObjectPool) poolFactory.createPool();
        try
        {
            // Pre-creates 50 digests through makeObject. A failure ends the fill loop and is
            // handed to IMSException.getIMSException, and the pool then creates digests on demand.
            for(int i = 0; i < 50; i++) mdPool.addObject();
        }
        catch (Exception e)
        {
            IMSException.getIMSException(e);
        }
    }

    @Override
    public void activateObject(Object md)
    {
        if(null != md && md instanceof MessageDigest)
        {
            ((MessageDigest)md).reset();
        }
    }

    @Override
    public void destroyObject(Object arg0) throws Exception
    {
    }

    @Override
    public Object makeObject() throws NoSuchAlgorithmException
    {
        return MessageDigest.getInstance("SHA-1");
    }

    @Override
    public void passivateObject(Object arg0) throws Exception
    {
    }

    @Override
    public boolean validateObject(Object md)
    {
        if(null != md && md instanceof MessageDigest)
        {
            MessageDigest m = (MessageDigest)md;
            m.reset();
            return (m.getAlgorithm().equals("SHA-1"));
        }
        return false;
    }

    /**
     * Private: the only instance is the factory made in the static initializer.
     */
    private HL7Checksum()
    {
    }

    private static MessageDigest getMessageDigest() throws Exception
    {
        // When no idle digest remains, the pool builds a new one through makeObject rather than
        // waiting.
        return (MessageDigest)mdPool.borrowObject();
    }

    private static void closeMessageDigest(MessageDigest md) throws Exception
    {
        // Resets before returning; activateObject resets again on the next borrow.
        md.reset();
        mdPool.returnObject(md);
    }

    public static String checkSum(String msg) throws NoSuchAlgorithmException
    {
        String digest = null;

        try
        {
            MessageDigest md = getMessageDigest();
            // getBytes uses the platform default charset, so the same text can hash differently on
            // hosts with different defaults. The 20-byte SHA-1 result becomes 40 hex characters.
            digest = toString(md.digest(msg.getBytes()));
            closeMessageDigest(md);
        }
        catch (Exception e)
        {
            // Any failure, including a pool error, reaches the caller as NoSuchAlgorithmException
            // carrying the original message; a NoSuchAlgorithmException is rethrown as it is.
            if(e instanceof NoSuchAlgorithmException)
            {
                throw (NoSuchAlgorithmException)e;
            }
            else
            {
                throw new NoSuchAlgorithmException(e.getMessage());
            }
        }

        return digest;
    }

    public static byte[] checkSum(byte[] msg) throws NoSuchAlgorithmException
    {
        byte[] digest = null;

        try
        {
            MessageDigest md = getMessageDigest();
            // Hashes the bytes as given, with no charset step.
            digest = md.digest(msg);
            closeMessageDigest(md);
        }
        catch (Exception e)
        {
            if(e instanceof NoSuchAlgorithmException)
            {
                throw (NoSuchAlgorithmException)e;
            }
            else
            {
                throw new NoSuchAlgorithmException(e.getMessage());
            }
        }

        return digest;
    }

    public static byte[] checkSumHL7(String hl7Msg, MessageMetaData metaData)
                                                   throws NoSuchAlgorithmException
    {
        // With a limit of 3, segs[2] is everything after the second carriage return, left unsplit.
        // Example: "MSH|..\rEVN|..\rPID|..\rOBX|.." gives segs[2] = "PID|..\rOBX|..". A message
        // with fewer than two terminators returns null.
        String segs[] = hl7Msg.split(SEG_TERM, 3);
        if(3 > segs.length)
        {
            return null;
        }

        final String msg;
        // The extra 40 only sizes the buffer for the metadata fields; StringBuffer grows as
        // needed.
        StringBuffer sb = new StringBuffer(segs[2].length() + 40);
        // The four fields are joined with no separators in this fixed order. With C, L, P and M
        // the hashed text is "CLPM" followed by segs[2]. A null field is appended as the text
        // "null".
        sb.append(metaData.getClinicalId());
        sb.append(metaData.getLocalId());
        sb.append(metaData.getPidDomain());
        sb.append(metaData.getMessageType());
        sb.append(segs[2]);
        msg = sb.toString();

        byte[] digest = null;
        try
        {
            MessageDigest md = getMessageDigest();
            digest = md.digest(msg.getBytes());
            closeMessageDigest(md);
        }
        catch (Exception e)
        {
            if(e instanceof NoSuchAlgorithmException)
            {
                throw (NoSuchAlgorithmException)e;
            }
            else
            {
                throw new NoSuchAlgorithmException(e.getMessage());
            }
        }

        return digest;
    }

    public static boolean matches(String md1, String md2)
    {
        // Plain string equality; a null md1 throws NullPointerException.
        return (md1.equals(md2));
    }

    public static boolean matches(byte[] md1, byte[] md2)
    {
        // MessageDigest.isEqual compares the lengths and every byte.
        return MessageDigest.isEqual(md1, md2);
    }

    private final static char[] hex =
    {
        '0', '1', '2', '3',
        '4', '5', '6', '7',
        '8', '9', 'a', 'b',
        'c', 'd', 'e', 'f'
    };

    public static String toString(byte[] bytes)
    {
        char[] chrs = new char[bytes.length * 2];
        int j = 0;

        for (int i = 0; i < bytes.length; i++)
        {
            // Masking with 0xf0 before the unsigned shift drops the sign extension: byte 0xAB
            // (-85) gives index 10 here and index 11 below, so "ab".
            chrs[j] = hex[(bytes[i] & 0xf0) >>> 4];
            chrs[j + 1] = hex[bytes[i] & 0x0f];
            j += 2;
        }

        return new String(chrs);
    }

    public static void main(String[] args) throws Exception
    {
        final String m2;
        String m1 = null;
        try
        {
            FileInputStream f1 = new FileInputStream(args[0]);
            try
            {
                // Sizes the buffer from available() and reads once; an empty file leaves m1 null.
                byte[] b1 = new byte[f1.available()];
                f1.read(b1);
                if (null != b1 && 0 < b1.length)
                {
                    m1 = new String(b1);
                }
            }
            finally
            {
                f1.close();
            }
        }
        catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }

        StringBuffer mx = new StringBuffer();
        String[] segs = m1.split(SEG_TERM);
        for (int i = 0; i < segs.length; i++)
        {
            char[] chrs = segs[i].toCharArray();
            // Segments shorter than three characters are dropped.
            if (3 > chrs.length)
            {
                continue;
            }
            // A segment that does not start with an uppercase letter loses its first character, so
            // "\nPID|1" left after a CR-LF pair becomes "PID|1".
            if (chrs[0] >= 'A' && chrs[0] <= 'Z')
            {
                mx.append(chrs);
            }
            else
            {
                mx.append(chrs, 1, chrs.length - 1);
            }
            // Every kept segment, including the last, is terminated with a carriage return.
            mx.append(SEG_TERM);
        }
        m2 = mx.toString();
        if (null == m2 || 0 >= m2.length())
        {
            return;
        }

        // Starts 100 threads at once, more than the 50 prefilled digests, so the pool must create
        // extra ones while several threads borrow concurrently.
        for (int i = 100; i > 0; i--)
        {
            final String x = "HL7Checksum-" + i + " "; 
            Thread t = new Thread(x)
            {
                public void run()
                {
                    try
                    {
                        for (int j = 1000; j > 0; j--)
                        {
                            // The digest and its hex string are discarded; only throughput and
                            // pool behaviour are exercised.
                            HL7Checksum.toString(HL7Checksum.checkSumHL7(
                                m2, new MessageMetaData()
                                {
                                    private static final long serialVersionUID =
                                        1;
                                    @Override
                                    public String getClinicalId()
                                    {
                                        return "C";
                                    }

                                    @Override
                                    public String getLocalId()
                                    {
                                        return "L";
                                    }

                                    @Override
                                    public String getMessageType()
                                    {
                                        return "M";
                                    }

                                    @Override
                                    public String getPidDomain()
                                    {
                                        return "P";
                                    }

                                    // checkSumHL7 does not call these; only the four overridden
                                    // getters feed the digest.
                                    public String getSendingApplication() { return "A"; }
                                    public String getFacilityId() { return "F"; }
                                    public String getMessageDateTime() { return "D"; }
                                    public String getVersion() { return "V"; }
                                    public String getMessageControlId() { return "N"; }
                                    public String getClinicallyRelevantDate() { return "R"; }
                                }));
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Reports active plus idle digests when this thread finishes, showing how far
                    // the pool grew.
                    System.out.println(getName() + ": mdPool.size: " +
                                       (mdPool.getNumActive() +
                                        mdPool.getNumIdle()));
                }
            };
            t.start();
        }
    }

}
