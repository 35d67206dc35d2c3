/*
 * Launches the Transformer main class in a child JVM, using this JVM's own java binary and class
 * path, and reads its merged output line by line until an expected marker appears. Commands reach
 * the child by writing lines to the file log/.transformer.stdin. The first test expects port 5001
 * to accept a connection once startup is reported and the process to exit with status 0 after
 * "shutdown"; the second expects exit status 1 when no arguments are given.
 */
package gov.ixlavia.transformer.systemcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.Socket;

import org.junit.Test;

/**
 * The Transformer started as a process the way its control starts it: it reports startup, serves
 * its query port, answers typed commands on its pipe and stops on "shutdown".
 */
public class TransformerTest {

    /**
     * The five fixed slots hold the java path, the module property, -cp, the class path and the
     * main class; the test's arguments are copied in from index 5 on.
     */
    private static Process start(String... args) throws Exception {
        String[] cmd = new String[5 + args.length];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-Dims.module=Transformer";
        cmd[2] = "-cp";
        cmd[3] = System.getProperty("java.class.path");
        cmd[4] = Transformer.class.getName();
        System.arraycopy(args, 0, cmd, 5, args.length);
        // Merging stderr into stdout lets one reader see all output, so the child cannot stall on
        // an unread error pipe.
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    /**
     * Returns every line read up to and including the first that contains text, or everything up
     * to end of stream if none does; callers then assert the text is present, which fails only in
     * that second case.
     */
    private static String readUntil(BufferedReader out, String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = out.readLine()) != null) {
            sb.append(line).append('\n');
            if (line.contains(text)) {
                break;
            }
        }
        return sb.toString();
    }

    private static void command(String cmd) throws Exception {
        // The file is opened fresh, not appended to, for each command and closed at once so the
        // line is flushed.
        FileWriter pipe = new FileWriter("log/.transformer.stdin");
        pipe.write(cmd + "\n");
        pipe.close();
    }

    @Test
    public void startsServesAndShutsDownOnItsPipe() throws Exception {
        // FileWriter cannot create missing directories, so log must exist before command writes
        // into it.
        new File("log").mkdirs();
        Process p = start("-svc_name", "tfmr_all_1");
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        assertTrue(readUntil(out, "completed startup:").contains("completed startup:"));
        // Only proves the port accepts a connection once startup is reported; nothing is sent on
        // it.
        new Socket("localhost", 5001).close();

        command("stats");
        // Reading stops at the "Free memory" line; "Maximum memory" must appear on or before it.
        assertTrue(readUntil(out, "Free memory").contains("Maximum memory"));

        command("shutdown");
        assertTrue(readUntil(out, "completed shutdown").contains("completed shutdown"));
        assertEquals(0, p.waitFor());
    }

    @Test
    public void withoutServiceNameItPrintsItsUsage() throws Exception {
        Process p = start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        assertTrue(readUntil(out, "-svc_name").contains("-svc_name"));
        assertEquals(1, p.waitFor());
    }
}
