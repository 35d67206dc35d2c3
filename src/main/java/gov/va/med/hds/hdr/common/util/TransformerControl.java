/*
 * Builds the command line for a separate JVM that either starts the Transformer service or sends a
 * SHUTDOWN message through a JmsClient class, and runs it with the process control inherited from
 * FrameworkProcessControl. The constructor fills cmdCol and then calls init. run starts the
 * process, and shutdownProcess runs the shutdown command, killing the process through the parent
 * when it does not exit. main picks the mode from the -start and -shutdown options, reads -pid for
 * shutdown, and takes extra JVM arguments from -J.
 */
package gov.va.med.hds.hdr.common.util;

import gov.ixlavia.transformer.systemcontrol.Transformer;

import java.io.File;
import java.util.ArrayList;

public class TransformerControl extends FrameworkProcessControl {

	/**
	 * Passed to the superclass only when starting; a shutdown instance passes null.
	 */
	private static final String syncString = Transformer.class.getName() + " completed startup:";
		
	public TransformerControl (boolean start,
			boolean debug,
			String javaArgs) {
		
		super((start? syncString : null));
		
		// The classpath is used only by the shutdown command; the start command runs lib/fhie.jar
		// with -jar.
		String cp = "config:lib/common.jar:lib/fhie.jar:lib/fhieidl.jar:lib/mail.jar:lib/activation.jar:"+
					"lib/xmlparserv2.jar:lib/tools.jar:lib/log4j-1.2.jar:lib/jaas.jar:"+
					"lib/loghandlers.jar:lib/externalutils.jar:lib/java-getopt-1.0.9.jar:"+
					"lib/ojdbc14.jar:lib/tools.jar:lib/commons-logging.jar:lib/aqapi13.jar:"+
					"lib/commons-collections-3.1.jar:lib/commons-dbcp-1.2.1.jar:lib/commons-pool-1.2.jar";
		
		cmdCol = new ArrayList<String>();
		
		cmdCol.add(javaHome + "/bin/java");
		cmdCol.add("-server");
		cmdCol.add("-Xbootclasspath/p:" + ORBlibs);
		
		// With no -J value the heap is 1 GB to 2 GB. Otherwise the value is split on commas and
		// each piece trimmed, so "-Xms512m, -Xmx1g" adds "-Xms512m" and "-Xmx1g" and neither
		// default.
		if (null == javaArgs || 0 == javaArgs.length()) {
			
			cmdCol.add("-Xms1024m");
			cmdCol.add("-Xmx2048m");
		} else {

			String[] jArgs = javaArgs.split(",");
			for (int i=0, arrLen=jArgs.length; i < arrLen; i++) {
				cmdCol.add(jArgs[i].trim());
			}
		}
		
		if (start) {

			cmdCol.add("-Dims.module=Transformer");
			cmdCol.add("-jar");
			cmdCol.add(cwd + "/lib/fhie.jar");
			cmdCol.add("-svc_name");
			cmdCol.add("tfmr_all_1");
			cmdCol.add("-out");
			cmdCol.add("Transformer.out");
			cmdCol.add("-err");
			cmdCol.add("Transformer.err");
		} else {
				
			cmdCol.add("-classpath");
			cmdCol.add(cp);
			cmdCol.add("gov.ixlavia.common.util.JmsClient");
			cmdCol.add("IMS_ADMIN_MSG_Q");
			cmdCol.add("SHUTDOWN");

		}
		init(debug);
	}
	
	public void shutdownProcess (String pid) throws Exception {

		try {
			
			System.out.println("\tTransformer attempting graceful shutdown...");
			
			File dir = new File(this.getInitialDir());

			// Reuses cmdCol, so this sends SHUTDOWN only when the instance was built with start
			// false, as main does.
			runAndClose(cmdCol.toArray(new String[cmdCol.size()]), dir);
			
			// If the process is still running after monitorProcess(pid, 15), or if runAndClose
			// throws, the catch below falls back to the parent's shutdownProcess for that pid.
			if (!monitorProcess(pid, 15)) {
				throw new FrameworkControlException("Graceful shutdown failed.");
			}
			
		} catch (Exception e) {

			System.out.println("\tTransformer: " + e.getLocalizedMessage() + "\n" +
					"\tKilling Transformer process (" + pid + ").");
			
			super.shutdownProcess(pid);
		}
	}
	public void run () {
		
		try {
			startProcess();
			
			/**
			 * Handle threads that do not sync 
			 * with a stdout stat from spawned
			 * processes
			 */
			while (null != getProcessObject() && !isStarted()){
				// Polls every 2 seconds until the process reports that it started or no process
				// object exists.
				yield();
				sleep(2000);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getSymbolicName () {
		return Transformer.class.getName();
	}
	
	public static void main(String[] args) {
		boolean start = true;

		GetArgs getOpts = new GetArgs(TransformerControl.class, 
				args, "pid:J", "start:shutdown:debug");
	
		// start comes from -start and defaults to the opposite of -shutdown, so giving neither
		// option starts the service.
		TransformerControl  transformer = new TransformerControl(
				(start = getOpts.getUnaryOpt("start", !getOpts.getUnaryOpt("shutdown"))),
				getOpts.getUnaryOpt("debug"),
				getOpts.getArg("J",null));
	
		if (start) {

			transformer.start();
			
			// Waits for the run thread to end, then judges success only by whether a process
			// object exists.
			while (transformer.isAlive()) {
				yield();
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			Process transProc = transformer.getProcessObject();
			if (null == transProc) {

				System.out.println("Transformer failed to start.");
				System.exit(1);
			} else {

				System.out.println("Transformer has been started.");
			}
			
		} else {

			try {
				transformer.shutdownProcess(getOpts.getArg("pid"));
			} catch (Exception e) {
				System.err.println("Transformer shutdown failure:");
				e.printStackTrace();
			}
		}
	}
}
