/*
 * Builds a Java command line and either starts the MessageHandlerApp jar or sends a SHUTDOWN
 * message through a JMS client class, using the process-control helpers it inherits. The
 * constructor fills cmdCol for one mode only, so a start instance can run only the launch command
 * and a shutdown instance only the client command. main picks the mode from the command-line
 * options and then drives the matching path.
 */
package gov.va.med.hds.hdr.common.util;

import java.io.File;
import java.util.ArrayList;

public class LogHandlerControl extends FrameworkProcessControl 
{
	
	public LogHandlerControl( boolean start, boolean debug )
	{
		super( null );
		// Colon-separated, relative classpath, used only by the shutdown command in the else
		// branch.
		String cp = "config:lib/common.jar:lib/fhie.jar:lib/mail.jar:lib/activation.jar:" +
				"lib/jvmi2.jar:"+
				"lib/xmlparserv2.jar:" +
				"lib/tools.jar:" +
				"lib/log4j-1.2.jar:" +
				"lib/jaas.jar:" +
				"lib/aqapi13.jar" +
				":lib/ojdbc14.jar:" +
				"lib/loghandlers.jar:" +
				"lib/externalutils.jar:" +
				"lib/java-getopt-1.0.9.jar" ;
		this.cmdCol = new ArrayList<String>();
		
		this.cmdCol.clear();
		this.cmdCol.add( this.javaHome + "/bin/java" );
		this.cmdCol.add( "-server" ) ;
		this.cmdCol.add( "-Xbootclasspath/p:" + this.ORBlibs );
		if ( start )
		{
			this.cmdCol.add( "-Dims.module=MessageHandlerApp" );
	 		this.cmdCol.add( "-jar" );	
			this.cmdCol.add( this.cwd + "/lib/loghandlers.jar" );
			this.cmdCol.add( "-properties" );
			this.cmdCol.add( "fhie_properties.xml" );
			this.cmdCol.add( "-out" );
			this.cmdCol.add( "MessageHandlerApp.out" );
			this.cmdCol.add( "-err" );
			this.cmdCol.add( "MessageHandlerApp.err" );
		}
		else
		{
			this.cmdCol.add( "-classpath" );
			this.cmdCol.add( cp );
			this.cmdCol.add( "gov.ixlavia.common.util.JmsClient" );
			this.cmdCol.add( "IMS_LOG_PERF_Q" );
			this.cmdCol.add( "SHUTDOWN" );
		}
		
		this.init( debug );
	}
	
	/**
	 * This method overrides the method in the parent, to provide custom shutdown, but
	 * calls the parent shutdown, if there's a problem.
	 * 
	 * @see gov.va.med.hds.hdr.common.util.FrameworkProcessControl#shutdownProcess(java.lang.String)
	 */
	@Override
	public void shutdownProcess ( String pid ) throws Exception
	{
		File dir ;
		try
		{
			System.out.println( "\tMessageHandlerApp attempting graceful shutdown..." );
			dir = new File( this.getInitialDir() );
			// Runs the JMS client command built in the constructor, so this graceful path holds
			// only for an instance built with start false, as main does.
			runAndClose( this.cmdCol.toArray( new String[ this.cmdCol.size() ] ), dir );
			// A false result from monitorProcess becomes an exception, so the catch below falls
			// back to the parent's shutdown.
			if ( ! this.monitorProcess( pid, 15 ) )
			{
				throw new FrameworkControlException( "Graceful shutdown failed." );
			}
		}
		catch ( Exception e )
		{
			System.out.println( "\tMessageHandlerApp: " + e.getLocalizedMessage() +
									"\n\tKilling MessageHandlerApp process (" + pid +
									").");
			// Any failure, including one from runAndClose, ends in the parent's shutdown for the
			// same pid.
			super.shutdownProcess( pid );
		}
	}

	public void run() 
	{
		try 
		{
			this.startProcess();
			// Polls every 2 seconds until the process reports started, or stops early once the
			// process object is null.
			while ( this.getProcessObject() != null && ! this.isStarted() ) 
			{
				yield();
				sleep( 2000 );
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

	}

	public String getSymbolicName() 
	{
		return "MessageHandlerApp";
	}
	
	public static void main( String[] args )
	{
		boolean start = true, debug = false;
		
		GetArgs getOpts = new GetArgs( LogHandlerControl.class, args, "pid", "start:shutdown:debug" );
		// With neither flag, start is true; shutdown alone makes it false; an explicit start flag
		// takes precedence.
		start = getOpts.getUnaryOpt( "start", ! getOpts.getUnaryOpt( "shutdown" ) );
		debug = getOpts.getUnaryOpt( "debug" );
		LogHandlerControl logHandler = new LogHandlerControl( start, debug );

		if ( start )
		{
			logHandler.start();
			// Waits for run() to finish before checking the result; a null process object then
			// means the launch failed, and the exit code is 1.
			while ( logHandler.isAlive() )
			{
				yield();
				try 
				{
					sleep( 2000l );
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
			Process proc = logHandler.getProcessObject();
			if ( null == proc  )
			{
				System.out.println( "MessageHandlerApp failed to start." );
				System.exit( 1 );
			}
			else
			{
				System.out.println( "MessageHandlerApp has been started." );
			}
		}
		else
		{
			try 
			{
				logHandler.shutdownProcess( getOpts.getArg( "pid" ) );
			}
			catch (Exception e) 
			{
				System.err.println( "MessageHandlerApp shutdown failure:" );
				e.printStackTrace();
			}
		}
	}

}
