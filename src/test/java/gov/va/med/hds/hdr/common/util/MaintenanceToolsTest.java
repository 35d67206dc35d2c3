package gov.va.med.hds.hdr.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.ixlavia.common.properties.PropertyMgr;
import gov.ixlavia.transformer.hl7adapters.hl7messageprocessor.hl7statutil;
import gov.ixlavia.transformer.systemcontrol.SupportComponents;
import gov.va.med.hds.hdr.common.datasource.DataSourceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The maintenance tools run as their users run them from target/, on the stand-in databases
 * (test data tools/dod0.sql and tools/va0.sql).
 */
public class MaintenanceToolsTest {

    @BeforeClass
    public static void dod0() throws Exception {
        new SupportComponents();
        Connection c = DataSourceManager.getInstance().getDataSource("FHIE.GOV/DOD0").getConnection();
        try {
            c.createStatement().execute("RUNSCRIPT FROM 'classpath:/tools/dod0.sql'");
        } finally {
            c.close();
        }
    }

    private static Process start(File dir, String main, String... args) throws Exception {
        String[] cmd = new String[4 + args.length];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = main;
        System.arraycopy(args, 0, cmd, 4, args.length);
        return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    }

    private static String output(Process p) throws Exception {
        StringBuilder sb = new StringBuilder();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        for (String line; (line = out.readLine()) != null; ) {
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    private static String query(String sql) throws Exception {
        Connection c = DataSourceManager.getInstance().getDataSource("FHIE.GOV/DOD0").getConnection();
        try {
            ResultSet rs = c.createStatement().executeQuery(sql);
            return rs.next() ? rs.getString(1) : "no row";
        } finally {
            c.close();
        }
    }

    /**
     * The unique row gets its checksum; the message stored twice breaks the unique key (H2 reports
     * SQLState 23505, not Oracle's error 1), is listed in checksum.duplicates and keeps none, and
     * the run stops at the batch that only holds duplicates.
     */
    @Test
    public void checksumRepositoryFillsChecksumsAndListsDuplicates() throws Exception {
        Process p = start(new File("."), ChecksumRepository.class.getName(), "FHIE.GOV/DOD0");
        String out = output(p);
        assertTrue(out.contains("There seem to be some duplicates here."));
        assertFalse(out, out.contains("Exception"));
        assertEquals(255, p.waitFor());

        assertTrue(query("select checksum from hl7_repository where clinical_id='0001;1'").matches("[0-9a-f]{40}"));
        assertNull(query("select max(checksum) from hl7_repository where clinical_id='0001;2'"));
        String duplicates = new String(Files.readAllBytes(new File("checksum.duplicates").toPath()));
        assertTrue(duplicates, duplicates.contains("0001;2:\n\tMSH|^~\\&|DOD|0001|HDR|200HD|20240106||ORU^R01|D2|"));
        assertTrue(duplicates, duplicates.contains("0001;2:\n\tMSH|^~\\&|DOD|0001|HDR|200HD|20240107||ORU^R01|D3|"));
    }

    /** Runs HL7FileStatistics' driver on the text at its fixed path (under target/ here). */
    private static String fileStatistics(String text) throws Exception {
        File file = new File("C:/fhie/projects/rundir/badchar/MyBadCharRad.dat");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("ISO-8859-1"));
        Connection c = DataSourceManager.getInstance().getDataSource("ixlavia.gov/dod0").getConnection();
        try {
            c.createStatement().execute("delete from hl7_stats where file_name = 'MyBadCharRad.dat'");
        } finally {
            c.close();
        }
        return output(start(new File("."), "gov.ixlavia.transformer.hl7adapters.hl7messageprocessor.HL7FileStatistics"));
    }

    /**
     * The batch file is recorded with its size, messages and process times; a bad character of the
     * NORMAL interface is reported with its line, and the file is recorded as bad, with no message
     * counted.
     */
    @Test
    public void fileStatisticsRecordsTheBatchFile() throws Exception {
        String message = "\u000bMSH|^~\\&|RAD|500|HDR|200HD|20240301||ORU^R01|B1|P|2.4\rPID|1||4433221\rOBX|1|TX|||Clear.\r\u001c\r";
        String out = fileStatistics(message + message);
        assertTrue(out, out.contains("Done!!!") && !out.contains("Exception"));
        assertEquals("2 " + (2 * message.length()) + " 0", query("select num_of_msgs || ' ' || cast(file_size as integer) || ' ' || bad_file from hl7_stats"
                + " where file_name = 'MyBadCharRad.dat' and process_end_time >= process_begin_time"));

        out = fileStatistics(message + message.replace("Clear.", "Cl\u001aear."));
        assertTrue(out, out.contains("Found bad char at line #7."));
        assertEquals("0 1", query("select num_of_msgs || ' ' || bad_file from hl7_stats where file_name = 'MyBadCharRad.dat'"));
    }

    @Test
    public void hl7statutilFillsTheProcessTimes() throws Exception {
        new hl7statutil().populateBETime();

        assertEquals("1704467700000", query("select process_begin_time from hl7_stats where file_name='tools-test-1.hl7'"));
        assertEquals("1704467820000", query("select process_end_time from hl7_stats where file_name='tools-test-1.hl7'"));
    }

    /**
     * QueryRepository from a folder laid out as target/ (lib/fhie.jar, test/, db/): the patient's
     * vital signs and allergy run QueryAccessTester on the Java 8 stand-in, whose results it echoes.
     */
    @Test
    public void queryRepositoryRunsTheTesterPerTemplate() throws Exception {
        File dir = new File("tools-test").getAbsoluteFile();
        new File(dir, "lib").mkdirs();
        new File(dir, "test").mkdirs();
        for (String name : new String[] {"qaparams.tplt", "sessionparams.txt"}) {
            Files.copy(new File("test", name).toPath(), new File(dir, "test/" + name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // lib/fhie.jar of the child's class path: a jar whose manifest names this test's class path
        Manifest manifest = new Manifest();
        StringBuilder classPath = new StringBuilder();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            classPath.append(new File(entry).toURI()).append(' ');
        }
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath.toString());
        OutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "lib/fhie.jar")), manifest);
        jar.close();
        for (String db : new String[] {"va0", "x0"}) {
            Connection c = DriverManager.getConnection("jdbc:h2:" + dir + "/db/" + db + ";MODE=Oracle;INIT=RUNSCRIPT FROM 'classpath:/hdr-schema.sql'", "hdr", "hdr");
            try {
                c.createStatement().execute("RUNSCRIPT FROM 'classpath:/tools/" + db + ".sql'");
            } finally {
                c.close();
            }
        }
        Files.write(new File(dir, "icns.txt").toPath(), "1 (7654399V500)\n".getBytes());

        Process p = start(dir, QueryRepository.class.getName(), "-i", "icns.txt", "-d", "FHIE.GOV/VA0");
        String out = output(p);
        assertTrue(out, out.contains("Returned 2 results.\n"));
        assertTrue(out, out.contains("Returned 1 results.\n"));
        assertEquals(0, p.waitFor());

        p = start(dir, QueryRepository.class.getName(), "-d", "FHIE.GOV/VA0");
        String usage = output(p);
        assertTrue(usage, usage.contains("-i icnlist - the name of the file containing a list of icns"));
        assertEquals(1, p.waitFor());
    }

    /** An XPath typed at the prompt is answered with the node's name and value; x ends the tool. */
    @Test
    public void propertyMgrAnswersATypedPath() throws Exception {
        Process p = start(new File("."), PropertyMgr.class.getName(), "-i");
        OutputStream in = p.getOutputStream();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        in.write("node/transformer/national-id-domain\n".getBytes());
        in.flush();
        String line;
        while (!(line = out.readLine()).contains("The property")) {
        }
        assertTrue(line, line.endsWith("The property national-id-domain = FHIE.GOV/VA0"));
        in.write("x\n".getBytes());
        in.flush();
        assertEquals(0, p.waitFor());
    }
}
