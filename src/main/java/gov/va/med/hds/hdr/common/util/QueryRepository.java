/*
 * Counts stored HL7 repository rows per configured message type for each patient identifier in a
 * list, then runs a Java test child once per template that has data. The constructor reads the
 * datasource and the type-to-template mapping from properties and opens one JDBC connection.
 * queryRepository does all database counting on the calling thread, then executeQueryThreads
 * starts one worker per identifier; each worker runs its templates one after another, and
 * openStdIO drains each child's output. The static flags debug, includeEmptySet and keep are set
 * by main and read later by workers and cleanup.
 */
package gov.va.med.hds.hdr.common.util;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleDriver;

public class QueryRepository {

	private final String schemaHL7_PLUS = SqlUtil.getSchemaFor("hl7_plus", ".");
	/**
	 * {0} receives schemaHL7_PLUS, which is the configured schema for hl7_plus followed by ".", or
	 * an empty string when none is configured, so the table name is either qualified or bare.
	 */
	private static final String queryRepositoryByTyTemplate = "select count(*) from {0}hl7_repository where message_ty=? and local_pid=? and pid_domain=?";
	private final String queryRepositoryByTy;
	/**
	 * The Java runtime the children run on, as for the process controls: JAVA_HOME, else the
	 * running JVM's home.
	 */
	private final String javaHome = FrameworkProcessControl.JAVA_HOME;
	private final String lineSep = System.getProperty("line.separator");
	private final char pathSep = System.getProperty("path.separator").charAt(0);
	/**
	 * Each ':' becomes the platform path separator, so on a system whose separator is ';' the same
	 * list still forms a valid classpath.
	 */
	private final String cp = ".:lib/common.jar:lib/fhie.jar:lib/fhieidl.jar:lib/mail.jar:lib/activation.jar:lib/log4j-1.2.jar:lib/jaas.jar:lib/ojdbc14.jar:cots/Orbacus-4.1.2/lib/OB.jar:cots/Orbacus-4.1.2/lib/OBNaming.jar:lib/jdom.jar:lib/saxpath.jar:lib/jaxen-full.jar:jms.jar".replace(':', pathSep);
	private final String bcp = "cots/Orbacus-4.1.2/lib/OB.jar:cots/Orbacus-4.1.2/lib/OBNaming.jar".replace(':', pathSep);
	private final String command = javaHome + "/bin/java";
	/**
	 * With suspend=y the child JVM stops at startup until a debugger attaches to port 8010, so
	 * each child in debug mode blocks its worker thread until then.
	 */
	private final String[] debugArgs = {"-Xrunjdwp:transport=dt_socket,server=y,address=8010,suspend=y", "-Xdebug", "-Xnoagent"};
	private final String[] cmdArgs = {"-Xbootclasspath/p:" + bcp, "-classpath", cp, "gov.ixlavia.transformer.test.QueryAccessTester"};
	private String sessionParams = "test/sessionparams.txt";
	/**
	 * Fourteen digits taken at construction; it prefixes every generated parameter file name and
	 * replaces [end_date] in the template.
	 */
	private String testDate = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
	private String url;
	private String user;
	private String passwd;
	private String cwd = System.getProperty("user.dir");
	private String qaTemplate;
	private Connection conn;
	private static boolean debug = false;
	private static boolean includeEmptySet = false;
	private static boolean keep = false;
	/**
	 * Rows of {message type, template path}; stays null when no mapping is configured, which makes
	 * queryRepository skip both counting and cleanup.
	 */
	private String[][] templateTypes = null;

	/**
	 * Per identifier, maps template path to a count; only the keys are read later, to choose which
	 * templates a worker runs.
	 */
	class icnStuff {
		private String icn;
		Hashtable<String, Integer> templateCnt = new Hashtable<String, Integer>();
		public icnStuff(String icn) { this.icn = icn; }
		public String getIcn() { return icn; }

		public int getCount(String type) { return templateCnt.get(type).intValue();	}
		public Iterator iterator() { return templateCnt.entrySet().iterator(); }
		public void setCount(String type, int count) { templateCnt.put(type, new Integer(count)); }
		public int size() {	return templateCnt.size(); }
	}

	public QueryRepository(String domain) {
		// getProperties must run first because it sets url, user and passwd, which openConnection
		// uses.
		getProperties(domain);
		conn = openConnection();

		queryRepositoryByTy = MessageFormat.format(queryRepositoryByTyTemplate, new Object[] {schemaHL7_PLUS});
	}

	/**
	 * Any null argument keeps the field's default: current timestamp, the JVM's user.dir, or
	 * test/sessionparams.txt.
	 */
	public QueryRepository(String domain, String testDate, String cwd, String sessionParams) {
		if (null != testDate) {
			this.testDate = testDate;
		}

		if (null != cwd) {
			this.cwd = cwd;
		}

		if (null != sessionParams) {
			this.sessionParams = sessionParams;
		}

		getProperties(domain);
		conn = openConnection();

		queryRepositoryByTy = MessageFormat.format(queryRepositoryByTyTemplate, new Object[] {schemaHL7_PLUS});
	}

	/**
	 * Throws an unchecked exception if the connection fails, after printing the error.
	 */
	private Connection openConnection() {
		Connection conn = null;
		try {
			DriverManager.registerDriver(new OracleDriver());
			conn = DriverManager.getConnection(url, user, passwd);
		}
		catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return conn;
	}

	private void readQAParamTemplate() throws Exception {
		StringBuffer qaparams = new StringBuffer();
		// The path is resolved against the process's working directory.
		BufferedReader qaparamFile = new BufferedReader(new FileReader("test/qaparams.tplt"));
		String line = null;

		try {
			while (null != (line = qaparamFile.readLine())) {
				qaparams.append(line + lineSep);
			}
		}
		finally {
			qaparamFile.close();
		}
		qaTemplate = qaparams.toString().replaceAll("\\[db_url\\]", url).replaceAll("\\[end_date\\]", testDate);
	}

	/**
	 * Synchronized because every worker thread calls it: the existence probe, file creation and
	 * the lazy template load must not interleave. The name is test/<testDate>.<icn>.<last path
	 * segment of template>; if that .txt exists, ".1" is appended, then ".2" onto that, giving for
	 * example base.1.2.txt on the second clash. The absolute path returned becomes the child's
	 * last argument.
	 */
	private synchronized String createQAParamFile(String icn, String templateName) throws Exception {
		String fName = "test/" + testDate + "." + icn + "." + templateName.substring(templateName.lastIndexOf('/') + 1);
		File tFile = new File(fName + ".txt");

		for (int i=1; tFile.exists(); i++) {
			fName += "." + i;
			tFile = new File(fName + ".txt");
		}
		System.err.println(fName);
		if (null == qaTemplate) {
			readQAParamTemplate();
		}

		// The output file name is the chosen base plus ".out", so it shares any suffix added to
		// avoid a clash.
		String contents = qaTemplate
		                  .replaceAll("\\[pid\\]", icn)
		                  .replaceAll("\\[template_name\\]", templateName)
		                  .replaceAll("\\[outfile\\]", fName + ".out");

		FileWriter tmpltFile = new FileWriter(tFile);

		tmpltFile.write(contents);
		tmpltFile.flush();
		tmpltFile.close();

		return tFile.getAbsolutePath();
	}

	private void getProperties(String domain) {
		final String PROPERTY_FILE = "fhie_properties.xml";

		// Selects the datasource whose id equals the domain under transformer tfmr_all_1; a domain
		// with no match fails here, before any connection is tried.
		PropertyMgr properties = new PropertyMgr(PROPERTY_FILE, "/properties/node/transformer[@id='tfmr_all_1']/datasources/datasource[@id='" + domain + "']");

		url = properties.getProperty("property[@name='url']/@value").getValue();
		user = properties.getProperty("property[@name='username']/@value").getValue();
		passwd = properties.getProperty("property[@name='password']/@value").getValue();

		properties = new PropertyMgr("/properties/node/transformer");
		// Mapping entries whose message-type contains "_CLI" are excluded.
		PropertyElement ptes[] = properties.getProperties("mapping-type-codes/mapping-type-code[not(contains(@message-type,'_CLI'))]");
		if (0 < ptes.length) {
			templateTypes = new String[ptes.length][2];
			for (int i=0; i < ptes.length; i++) {
				PropertyElement template = ptes[i];
		
				templateTypes[i][0] = template.getAttribute("message-type");
				templateTypes[i][1] = template.getAttribute("template");
			}
		}
	}

	/**
	 * Starts one reader thread per stream and returns them. Each thread stops once the process has
	 * exited and what it wrote has been read, or when a read fails.
	 */
	private Thread[] openStdIO(Process proc) {
		final InputStream[] stdio = {new BufferedInputStream(proc.getInputStream()), new BufferedInputStream(proc.getErrorStream())};
		Thread[] readers = new Thread[stdio.length];

		for (int i=0; i<stdio.length; i++) {
			// The thread name ends in ".stdout" or ".stderr", and the fields below recover the
			// stream from that suffix: index 0 for stdout, 1 for stderr.
			Thread t = new Thread(proc.toString() + (i == 0 ? ".stdout" : ".stderr")) {
				Process myProc = proc;
				String threadName = getName();
				String ioType = threadName.substring(threadName.lastIndexOf('.') + 1);
				BufferedInputStream io = (BufferedInputStream)stdio[ioType.equals("stdout") ? 0 : 1];

				public void run() {
					byte[] bytes = null;
					int cnt = 0;

					while (true) {
						try {
							// exitValue throws IllegalThreadStateException while the process is
							// still running, which keeps the loop polling. After the exit, the
							// output still unread keeps it reading.
							myProc.exitValue();
							if (0 < io.available()) {
								throw new IllegalThreadStateException();
							}
							break;
						}
						catch (IllegalThreadStateException ex) {
							Thread.yield();
							try {
								// The buffer is sized to what is available now; when that is zero,
								// read returns 0 and the thread sleeps 1.5 seconds before polling
								// again.
								bytes = new byte[io.available()];
								cnt = io.read(bytes);

								if (0 < cnt) {
									if (ioType.equals("stdout")) {
										String str = new String(bytes);
										// With DOTALL the whole chunk must match; group 1 is the
										// last " Returned N results." that ends a line after at
										// least one character, so a chunk holding "q Returned 12
										// results.\n" prints "Returned 12 results.". Other stdout
										// text is dropped.
										final String regex = ".+ (Returned (\\d+) results\\.)$.*";
										Matcher matcher = Pattern.compile(regex, Pattern.MULTILINE | Pattern.DOTALL).matcher(str);

										if (matcher.matches()) {
											System.out.println(matcher.group(1));
										}
									}
									else {
										System.err.print(new String(bytes));
									}
								}
								else {
									try { Thread.sleep(1500); }
									catch (InterruptedException ie) {}
								}
							}
							catch (IOException ioe) {
								// A failed read closes the stream and sets cnt to -1, which ends
								// the loop below.
								try {
									io.close();
									cnt = -1;
								}
								catch (IOException iioe) {}
							}

							if (-1 != cnt) {
								continue;
							}
						}
						catch (IOException ioe) {}

						break;
					}
				}
			};

			t.start();
			readers[i] = t;
		}
		return readers;
	}

	/**
	 * One thread per identifier, named with the identifier, so getName() inside run yields it for
	 * the parameter file name.
	 */
	private void executeQueryThreads(final Iterator icnIter) {
		final List<Thread> threads = new ArrayList<Thread>();
		Thread repQuery = null;
		int cnt = 0;

		while(icnIter.hasNext()) {
			final icnStuff stuff = (icnStuff)icnIter.next();

			if (0 < stuff.size()) {
				repQuery = new Thread(stuff.getIcn()) {
					icnStuff lStuff = stuff;
					ArrayList<String> cmd = new ArrayList<String>();
					public void run() {
						// The command list is built once per worker; per template only the
						// parameter file path is added and then removed, so the session file
						// always stays second to last.
						cmd.add(command);
						if (debug) {
							cmd.addAll(Arrays.asList(debugArgs));
						}
						cmd.addAll(Arrays.asList(cmdArgs));
						cmd.add(sessionParams);

						Runtime rt = Runtime.getRuntime();

						for (Iterator itStuff=lStuff.iterator(); itStuff.hasNext(); ) {
							Map.Entry element = (Map.Entry)itStuff.next();
							String fName = null;
							Process query = null;

							try {
								String key = (String)element.getKey();

								cmd.add(fName = createQAParamFile(getName(), key));
								// The child runs in cwd, so relative classpath entries and
								// sessionParams resolve against it.
								query = rt.exec(cmd.toArray(new String[cmd.size()]), null, new File(cwd));
								Thread[] readers = openStdIO(query);
								query.waitFor();
								// The child's last output is read before destroy closes its streams.
								for (int j = 0; j < readers.length; j++) {
									readers[j].join();
								}
								// Removal matches by value; it is skipped if an exception occurs
								// above.
								cmd.remove(fName);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
							finally {
								if (null != query) {
									// destroy runs on every path, including after a failure in
									// exec's output handling.
									query.destroy();
								}
							}
						}
					}
				};

				repQuery.start();
			}
			threads.add(repQuery);
		}

		// Blocks until every worker, and thus every child it started, has finished.
		for (Iterator iter = threads.iterator(); iter.hasNext(); ) {
			try {
				repQuery =(Thread)iter.next();
				if (repQuery.isAlive()) {
					repQuery.join();
				}
			}
			catch (InterruptedException e) {}
		}
	}

	public void queryRepository(BufferedReader icnList) {
		ArrayList<icnStuff> incs = new ArrayList<icnStuff>();
		String line = null;
		// A matching line looks like "7 (1012V345)": icn "1012V345", pid "1012", and facility
		// "domain.ext/345".
		Pattern icnPattern = Pattern.compile("^\\d+ \\(((\\d+)V(\\d+))\\)$");

		try {
			while (null != (line = icnList.readLine())) {
				Matcher icnMatch = icnPattern.matcher(line);

				if (icnMatch.find()) {
					String icn = icnMatch.group(1);
					String pid = icnMatch.group(2);
					String facility = "domain.ext/" + icnMatch.group(3);
					icnStuff stuff = new icnStuff(icn);
					String type = null;
					ResultSet rslt = null;
					for (int i=0; null != templateTypes && i < templateTypes.length; i++) {
						PreparedStatement stmt = null;
						try {
							// One count query per message type; a failure is printed and that type
							// is skipped, leaving the other types to run.
							stmt = conn.prepareStatement(queryRepositoryByTy);
							stmt.setString(1, templateTypes[i][0]);
							stmt.setString(2, pid);
							stmt.setString(3, facility);
							rslt = stmt.executeQuery();
							if (rslt.next()) {
								int count = 0;

								// When includeEmptySet is true the || short-circuits, getInt is
								// not called and 0 is stored. The key is the template, so two
								// message types sharing a template collapse into one entry.
								if (includeEmptySet || 0 < (count = rslt.getInt(1))) {
									stuff.setCount(templateTypes[i][1], count);
								}
							}
						}
						catch (SQLException e) {
							e.printStackTrace();
						}
						finally {
							try {
								// no result set exists when the statement failed before executing
								if (null != rslt) {
									rslt.close();
								}
							}
							catch (SQLException e) {
								e.printStackTrace();
								// A failure closing the result set closes the connection and ends
								// the JVM with status 1.
								try { conn.close(); System.exit(1); }
								catch (SQLException ee) { ee.printStackTrace(); }
							}
							try {
								if (null != stmt) {
									stmt.close();
								}
							}
							catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}

					// Identifiers with no template entries are dropped and never start a worker.
					if (0 < stuff.size()) {
						incs.add(stuff);
					}
				}
			}

		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
		finally {
			try {icnList.close(); }
			catch (IOException ioe) {}
		}

		if (0 < incs.size()) {
			executeQueryThreads(incs.iterator());
		}

		// Unless -keep was given, .txt files in ./test (excluding .out.txt) whose names contain a
		// template's last path segment are deleted when the JVM exits; this matches files from
		// earlier runs too.
		if (!keep && null != templateTypes && 0 != templateTypes.length) {
			File testDir = new File("./test");
			File[] files = testDir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (!name.endsWith(".out.txt") && name.endsWith(".txt")) {
						for (int i=0; i < templateTypes.length; i++) {
							// For a path "dir/name" this is "name", the same segment
							// createQAParamFile uses; a name without '/' is taken whole.
							String tpltName = templateTypes[i][1].substring(templateTypes[i][1].lastIndexOf('/') + 1);

							if (-1 != name.indexOf(tpltName)) {
								return true;
							}
						}
					}
					return false;
				}
			});

			if (null != files && 0 < files.length) {
				for (int i=0; i<files.length; i++) {
					files[i].deleteOnExit();
				}
			}
		}
	}

	public static void usage() {
		// Prints to stderr and exits with status 1, so it never returns.
		System.err.println("java gov.va.med.hds.hdr.test.smoketest.QueryRepository -i icnlist -d domain [-t date] [-p path] [-s session] [-e] [-debug] [-keep]\n");
		System.err.println("\t-i icnlist - the name of the file containing a list of icns to\n\t             query for.");
		System.err.println("\t-d domain  - the domain in which to test (e.g. domain.example/va0).");
		System.err.println("\t-t date    - value for END_DATE in the parameter file. (Default: current date)");
		System.err.println("\t-p path    - the initial working directory.  All interally generated\n\t             paths will be relative to this. (Default: directory in which\n\t             the program is started)");
		System.err.println("\t-s session - the name of the session parameter file.  This should be defined\n\t             relative to the value of -p. (Default: test/sessionparams.txt");
		System.err.println("\t-e         - include all templates, even those for which there is no\n\t             data stored. (Default: no empty templates)");
		System.err.println("\t-debug     - start the process and wait for a debugger to attach before\n\t             continuing. (Default: debug off)");
		System.err.println("\t-keep      - keep the generated param files. (Default: don't keep files)");
		System.exit(1);
	}

	public static void main(String[] args) {
		// The first spec lists options that take values, the second lists flags, and the third
		// lists i and d, the two options the usage text shows without brackets.
		GetArgs getOpts = new GetArgs(QueryRepository.class,
									  args,
									  "i:d:t:p:s",
									  "e:debug:keep",
									  "i:d");
		String icnListFile = getOpts.getArg("i", null);
		String domain = getOpts.getArg("d", null);
		String testDate = getOpts.getArg("t", null);
		String cwd = getOpts.getArg("p", null);
		String sessionParams = getOpts.getArg("s", null);

		// The static flags are set before any worker starts, so every thread sees the chosen
		// values.
		includeEmptySet = getOpts.getUnaryOpt("e");
		debug = getOpts.getUnaryOpt("debug");
		keep = getOpts.getUnaryOpt("keep");

		QueryRepository qr = new QueryRepository(domain, testDate, cwd, sessionParams);

		// A missing list file is only printed; nothing runs, though the connection is already
		// open.
		try { qr.queryRepository(new BufferedReader(new FileReader(icnListFile))); }
		catch (FileNotFoundException fnfe) { fnfe.printStackTrace(); }
	}
}
