/*
 * Starts, stops and reports the components described in the node properties, creating each
 * component's class and calling its configured methods through reflection. Startup components are
 * sorted by propOrder and built with arguments from getArguments and getArgValue.
 * awaitProcessStart waits on them whenever the order number rises or a component is not parallel.
 * Shutdown and status both scan this user's ps listing for component names, and shutdown acts only
 * on the components it finds. processControls keeps the objects started here so stopFramework can
 * kill them in start order. debugMap and pid carry values from setDebug and getOSProcessId into
 * argument building.
 */
package gov.ixlavia.transformer.systemcontrol;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.va.med.hds.hdr.common.util.FrameworkControlException;
import gov.va.med.hds.hdr.common.util.FrameworkProcessControl;
import gov.va.med.hds.hdr.common.util.GetArgs;
import gov.va.med.hds.hdr.common.util.IProcessControl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 ************************************************************
 * Title: Framework <br>
 * <br>
 * Description: This class starts, shuts down and reports the
 * status of the framework components in the order given by
 * the node properties.
 * <br>
 *
 ************************************************************
 */
public class Framework
{

    /**
     * Every object built during startFramework, in start order; stopFramework kills only the
     * FrameworkProcessControl entries.
     */
    private List<Object>               processControls                    = new ArrayList<Object>();

    /**
     * Maps a component name to TRUE for components named by -debug; isDebug reads it when an
     * argument's variable is debug.
     */
    private final Hashtable<String, Boolean> debugMap                              = new Hashtable<String, Boolean>( 3 );

    private final PropertyMgr          properties;

    /**
     * Last process id found during shutdownFramework; an argument whose variable attribute is pid
     * receives it through getArgValue.
     */
    private String                     pid;

    public Framework()
    {
        String lhost;

        try
        {
            lhost = InetAddress.getLocalHost().getCanonicalHostName();
        }
        catch ( UnknownHostException e )
        {
            lhost = "localhost";
        }

        // All component queries below run against this property tree.
        properties = new PropertyMgr( "/properties/node" );
    }

    /**
     * Returns the first captured number from the first ps line that matches, or null when no line
     * matches or the command fails; a failure is also printed to standard error.
     */
    public String getOSProcessId( String srch )
    {
        String user = System.getProperty( "user.name" );
        String grepCmd = "ps -xu " + user;
        Process psu = null;
        BufferedReader processOut = null;

        try
        {
            psu = Runtime.getRuntime().exec( grepCmd );
            processOut = new BufferedReader( new InputStreamReader( psu.getInputStream() ) );

            // A line matches when it starts with whitespace and digits and contains srch with at
            // least one character on each side. srch goes into the regex unescaped, so characters
            // such as a dot act as pattern syntax. For example, the line "  4321 ... java
            // Transformer -x" with srch Transformer gives 4321.
            Pattern pattern = Pattern.compile( "^\\s+(\\d+)\\s+.+" + srch + ".+$" );
            String line;

            while ( null != ( line = processOut.readLine() ) )
            {
                Matcher pid = pattern.matcher( line );

                if ( pid.matches() )
                {
                    return pid.group( 1 );
                }
            }
        }
        catch ( Exception e )
        {
            System.err.print( "Unable to determine process id for " + srch + " (" + e.getLocalizedMessage() + ")" );
        }
        finally
        {
            // Runs on both the return path and the fall-through path, so the ps process is
            // released either way.
            closeProcess( psu, processOut );
        }

        return null;
    }

    /**
     * Closes the reader and the child's output and error streams, ignoring close failures. If the
     * reader's close throws, the other two closes are skipped, but destroy still runs.
     */
    private void closeProcess( Process proc, BufferedReader reader )
    {
        try
        {
            if ( null != reader )
            {
                reader.close();
            }

            if ( null != proc )
            {
                proc.getOutputStream().close();
                proc.getErrorStream().close();
            }
        }
        catch ( IOException e )
        {
        }

        if ( null != proc )
        {
            proc.destroy();
        }
    }

    /**
     * Loads the class named by the element's name attribute and calls the public constructor whose
     * parameter types exactly match the argument list. parentComponent is the component name used
     * for debug lookups, and any lookup or construction failure propagates.
     */
    private Object constructor( PropertyElement component, String parentComponent )
    throws Exception
    {
        Class clazz = Class.forName( component.getAttribute( "name" ) );
        List[] args = getArguments( component.getChildProperties(), parentComponent );
        List<? extends Object> argType = args[0];
        List<? extends Object> argValue = args[1];

        Constructor control = null;

        control = clazz.getConstructor( argType.toArray( new Class[argType.size()] ) );

        return control.newInstance( argValue.toArray() );
    }

    /**
     * Runs every method element in propOrder, looking each up by name with exact parameter types,
     * and returns the value of the last call, or null when there are none. Elements that compare
     * equal under propOrder (same order, parallel rank and name) collapse in the TreeSet, so only
     * one of them runs.
     */
    public Object executeMethods( Object obj, PropertyElement[] methodProperties, String component )
    throws Exception
    {
        Object retVal = null;

        if ( null != methodProperties && 0 < methodProperties.length )
        {
            SortedSet<PropertyElement> methods = new TreeSet<PropertyElement>( propOrder );

            methods.addAll( Arrays.asList( methodProperties ) );

            Iterator methodIterator = methods.iterator();

            while ( methodIterator.hasNext() )
            {
                PropertyElement methodDef = (PropertyElement) methodIterator.next();
                List[] methodArgs = getArguments( methodDef.getChildProperties(), component );

                List<? extends Object> methodArgTypes = methodArgs[0];
                List<? extends Object> methodArgValues = methodArgs[1];

                Method method = obj.getClass().getMethod( methodDef.getAttribute( "name" ),
                    methodArgTypes.toArray( new Class[methodArgTypes.size()] ) );

                retVal = method.invoke( obj, methodArgValues.toArray() );
            }
        }
        return retVal;
    }

    public String shutdownFramework()
    {
        List<PropertyElement> procs = null;
        StringBuffer msg = new StringBuffer( "\nTerminated processes:\n\n" );
        int count = 0;

        // Acts only on shutdown components whose process is found by name. That check also sets
        // the pid field, which argument building then reads.
        if ( 0 < ( procs = new Vector<PropertyElement>( Arrays.asList( properties.getProperties( "framework_control/shutdown/component" ) ) ) )
            .size() )
        {
            SortedSet<PropertyElement> sortProcs = new TreeSet<PropertyElement>( propOrder );

            sortProcs.addAll( procs );

            int lastOrder = 0;
            ListIterator iter = new ArrayList<PropertyElement>( sortProcs ).listIterator();

            while ( iter.hasNext() )
            {
                PropertyElement proc = (PropertyElement) iter.next();
                String name = proc.getAttribute( "name" );

                if ( null != ( pid = getOSProcessId( name ) ) )
                {
                    try
                    {
                        Object obj = constructor( properties.getProperty( "class", proc ), name );

                        if ( null != obj )
                        {
                            // count and the message grow only when construction and every method
                            // call succeed; a failure is printed and the loop moves on to the next
                            // component.
                            executeMethods( obj, properties.getProperties( "method", proc ), name );
                            count++;
                            msg.append( "\n\t" + name + ": " + pid );
                        }
                    }
                    catch ( Exception e )
                    {
                        System.err.println( "Unable to stop process for " + name + " (" + pid + "): " +
                            e.getLocalizedMessage() );
                    }
                }
            }
        }

        // For example, one stopped component named Transformer with pid 4321 gives the header, a
        // tab-indented "Transformer: 4321" line and a closing newline.
        return ( 0 < count ) ? msg.toString() + "\n" : "\nNothing to shutdown because "
        + "no framework components are running.\n";
    }

    /**
     * Lists the ps lines that name any shutdown component, headed by the first ps line; returns an
     * empty string when no shutdown components are configured.
     */
    public String frameworkStatus()
    {
        StringBuffer msg = new StringBuffer();
        List<PropertyElement> procs = null;

        if ( 0 < ( procs = new Vector<PropertyElement>( Arrays.asList( properties.getProperties( "framework_control/shutdown/component" ) ) ) )
            .size() )
        {
            String user = System.getProperty( "user.name" );
            String grepCmd = "ps -xu " + user;
            Process psu = null;
            BufferedReader processOut = null;

            try
            {
                psu = Runtime.getRuntime().exec( grepCmd );
                boolean firstTime = true;

                // is it done running?
                try
                {
                    // exitValue throws IllegalThreadStateException while ps is still running. A
                    // zero exit is turned into the same exception, so both cases reach the reading
                    // branch, while a nonzero exit skips reading and reports nothing running.
                    int value = psu.exitValue();

                    if ( 0 == value )
                    {
                        // it's done.
                        throw new IllegalThreadStateException( "Successful completion." );
                    }
                }
                catch ( IllegalThreadStateException s )
                {
                    processOut = new BufferedReader( new InputStreamReader( psu.getInputStream() ) );
                    StringBuffer srch = new StringBuffer();
                    Iterator iter = procs.iterator();

                    while ( iter.hasNext() )
                    {
                        PropertyElement component = (PropertyElement) iter.next();

                        if ( 0 < srch.length() )
                        {
                            srch.append( "|" );
                        }

                        srch.append( component.getAttribute( "name" ) );
                    }

                    // The names joined with | form one alternation; for example, names A and B
                    // give (A|B). Group 1 is the number at the start of the line and group 2 the
                    // name matched.
                    Pattern pattern = Pattern.compile( "^\\s+(\\d+)\\s+.+(" + srch.toString() + ").+$" );
                    String line;
                    String firstLine = "";

                    while ( null != ( line = processOut.readLine() ) )
                    {
                        Matcher pid = pattern.matcher( line );

                        // The first line read, the ps header, is kept and printed once before the
                        // first match.
                        if ( firstTime && 0 == firstLine.length() )
                        {
                            firstLine = line;
                        }

                        if ( pid.matches() )
                        {
                            if ( firstTime )
                            {
                                firstTime = false;
                                msg.append( "\n\n" + firstLine + "\n" );
                            }

                            msg.append( "\n" + pid.group( 2 ) + " (" + pid.group( 1 ) + ")\n" + line + "\n" );
                        }
                    }
                }

                // firstTime is still true when no line matched or reading was skipped.
                if ( firstTime )
                {
                    msg.append( "\nNo framework components are running.\n" );
                }
            }
            catch ( Exception e )
            {
                System.err.print( "Unable to determine framework status (" + e.getLocalizedMessage() + ")" );
            }
            finally
            {
                closeProcess( psu, processOut );
            }
        }

        return msg.toString();
    }

    public void stopFramework( boolean test )
    {
        // kill them in the order of execution
        Iterator iter = processControls.iterator();

        while ( iter.hasNext() )
        {
            try
            {
                ( (FrameworkProcessControl) iter.next() ).kill();
            }
            catch ( ClassCastException e )
            {
            }
        }
    }

    /**
     * A component marked by setDebug gets TRUE. Otherwise the default text decides: only "true" in
     * any letter case gives TRUE, and null, empty or the text "null" give FALSE.
     */
    private Boolean isDebug( String name, String defaultValue )
    {
        Boolean debug = null;

        if ( null != ( debug = debugMap.get( name ) ) )
        {
            return debug;
        }
        else if ( null != defaultValue &&
            0 < defaultValue.length() &&
            !"null".equals( defaultValue.toLowerCase() ) )
        {
            return Boolean.valueOf( defaultValue.toLowerCase() );
        }

        return Boolean.FALSE;
    }

    /**
     * Maps a primitive name to its primitive class, or to its wrapper class when constructor is
     * true; for example, int gives int.class or Integer.class. Any other name gives null, which
     * getArguments treats as a class name to load.
     */
    private Class getPrimitiveClass( String primitiveName, boolean constructor )
    {
        Object[][] primitives = { { "boolean", boolean.class, Boolean.class },
            { "byte", byte.class, Byte.class },
            { "char", char.class, Character.class },
            { "short", short.class, Short.class },
            { "int", int.class, Integer.class },
            { "long", long.class, Long.class },
            { "float", float.class, Float.class },
            { "double", double.class, Double.class },
            { "void", void.class, Void.class } };

        for ( int i = 0; i < primitives.length; i++ )
        {
            if ( primitiveName.equals( primitives[i][0] ) )
            {
                return (Class) primitives[i][( constructor ) ? 2 : 1];
            }
        }

        return null;
    }

    /**
     * Marks a component for debugging when its debug attribute equals any -debug entry, ignoring
     * case. For example, -debug transformer with debug="Transformer" puts the component's name
     * attribute in debugMap as TRUE. Does nothing when -debug was not given.
     */
    private void setDebug( String[] debug, List procs )
    {
        if ( null == debug )
        {
            return;
        }

        Iterator iter = null;

        iter = procs.iterator();
        while ( iter.hasNext() )
        {
            PropertyElement proc = (PropertyElement) iter.next();

            if ( proc.hasAttribute( "debug" ) )
            {
                String debugName = proc.getAttribute( "debug" ).toLowerCase();

                for ( int i = 0; i < debug.length; i++ )
                {
                    if ( debugName.equals( debug[i].toLowerCase() ) )
                    {
                        debugMap.put( proc.getAttribute( "name" ), Boolean.TRUE );
                    }
                }
            }
        }
    }

    /**
     * Resolves one argument. A variable named debug comes from isDebug; any other variable is read
     * from the same-named field of this object. Only when no variable is given, or the field holds
     * null, is the value text turned into an instance through the type's String constructor, using
     * the wrapper class for primitives.
     */
    private Object getArgValue( Class type, String fieldName, String defaultValue, String parentName )
    {
        Object value = null;

        if ( "debug".equals( fieldName ) )
        {
            value = isDebug( parentName, defaultValue );
        }
        else
        {
            Class thiz = this.getClass();
            Field field = null;

            try
            {
                if ( null != fieldName )
                {
                    // A variable that names no field throws here, so the catch yields null and the
                    // default value is not used.
                    field = thiz.getDeclaredField( fieldName );
                }

                if ( null == field || null == ( value = field.get( this ) ) )
                {
                    if ( null != defaultValue && !"null".equals( defaultValue ) )
                    {
                        if ( type.isPrimitive() )
                        {
                            // For a primitive type, the wrapper's String constructor builds the
                            // value; for example, type int with value 5 gives Integer 5, which
                            // reflection unboxes on the call. Types without such a constructor,
                            // like char, end in the catch and give null.
                            value =
                                getPrimitiveClass( type.getName(), true ).getConstructor( String.class ).newInstance(
                                    defaultValue );
                        }
                        else
                        {
                            value = type.getConstructor( String.class ).newInstance( defaultValue );
                        }
                    }
                }
            }
            catch ( Exception e )
            {
                value = null;
            }
        }

        return value;
    }

    /**
     * Joins each pending control that is a live Thread, then requires isStarted; any failure
     * throws and stops startup. Each checked entry is removed, so the list is empty on success and
     * the next group starts fresh.
     */
    private void awaitProcessStart( List processes )
    throws FrameworkControlException
    {
        ListIterator iter = processes.listIterator();

        while ( iter.hasNext() )
        {
            IProcessControl proc = (IProcessControl) iter.next();

            if ( ( proc instanceof Thread ) && ( (Thread) proc ).isAlive() )
            {
                try
                {
                    ( (Thread) proc ).join();
                }
                catch ( InterruptedException e )
                {
                    throw new FrameworkControlException( proc.getSymbolicName() + " failed to start.", e );
                }
            }

            if ( !proc.isStarted() )
            {
                throw new FrameworkControlException( proc.getSymbolicName() + " failed to start." );
            }

            iter.remove();
        }
    }

    /**
     * Returns two index-aligned lists, parameter types at 0 and values at 1, built from argument
     * elements sorted in place by propOrder. Null or empty input gives two empty lists, which
     * select a no-argument constructor or method. The type attribute is a primitive name or a
     * fully qualified class name.
     */
    private List<? extends Object>[] getArguments( PropertyElement[] args, String parentName )
    throws Exception
    {
        List<Class> argClass = new ArrayList<Class>();
        List<Object> argValue = new ArrayList<Object>();
        List[] argAttributes = new ArrayList[2];

        argAttributes[0] = argClass;
        argAttributes[1] = argValue;

        if ( null != args && 0 < args.length )
        {
            Arrays.sort( args, propOrder );

            for ( int j = 0; j < args.length; j++ )
            {
                String typeAttr = args[j].getAttribute( "type" );
                Class type;

                type = (null != ( type = getPrimitiveClass( typeAttr, false ) ) ) ? type:Class.forName( typeAttr );

                argClass.add( type );
                argValue.add( getArgValue( type ,
                    args[j].getAttribute( "variable" ),
                    args[j].getAttribute( "value" ),
                    parentName ) );
            }
        }

        return argAttributes;
    }

    /**
     * Orders by the numeric order attribute, then by parallel rank, then by name. parallel true or
     * absent ranks 0 and any other value ranks 1, so at the same order a component with parallel
     * false comes after one with parallel true. A missing order attribute makes Integer.valueOf
     * throw.
     */
    Comparator<PropertyElement> propOrder          = new Comparator<PropertyElement>()
    {
        public int compare( PropertyElement x, PropertyElement y )
        {
            int rslt = 0;

            Integer xOrder = Integer.valueOf( x.getAttribute( "order" ) );
            Integer yOrder = Integer.valueOf( y.getAttribute( "order" ) );

            String xParallelS = x.getAttribute( "parallel" );
            String yParallelS = y.getAttribute( "parallel" );

            Integer xParallel = new Integer( ( null != xParallelS ) ? ( ( Boolean.valueOf( xParallelS.toLowerCase() ) ) ? 0:1 ):0 );
            Integer yParallel = new Integer( ( null != yParallelS ) ? ( ( Boolean.valueOf( yParallelS.toLowerCase() ) ) ? 0:1 ):0 );

            if ( 0 == ( rslt = xOrder.compareTo( yOrder ) ) &&
                0 == ( rslt = xParallel.compareTo( yParallel ) ) )
            {
                rslt = x.getAttribute( "name" ).compareTo( y.getAttribute( "name" ) );
            }

            return rslt;
        }
    };

    /**
     * Starts the components whose test or production attribute is true, depending on test. Each
     * startup component needs a numeric order attribute and a parallel attribute, since the loop
     * parses both unconditionally.
     */
    public void startFramework( boolean test, String[] debug )
    throws Exception
    {
        List<PropertyElement> procs = null;

        // retrieve the processes and arguments for constructing the
        // arrays used by constructor() and executeMethods()
        if ( 0 < ( procs = new Vector<PropertyElement>( Arrays.asList( properties.getProperties( "framework_control/startup/component[@"
        + ( ( test ) ? "test":"production" ) + "='true']" ) ) ) )
        .size() )
        {
            // see if we need to setup debugging
            setDebug( debug, procs );

            SortedSet<PropertyElement> startups = new TreeSet<PropertyElement>( propOrder );

            startups.addAll( procs );

            List<IProcessControl> processes = new ArrayList<IProcessControl>();
            int lastOrder = 0;

            Iterator iter = startups.iterator();

            while ( iter.hasNext() )
            {
                // Example: A and B at order 1 with parallel true, then C at order 2 with parallel
                // false. A waits on nothing and B starts without waiting. C first waits for A and
                // B, then is waited on right after its own start.
                PropertyElement startup = (PropertyElement) iter.next();
                int order;

                // have we completed the last of the serial execution?
                if ( ( ( order = Integer.parseInt( startup.getAttribute( "order" ) ) ) > lastOrder ) ||
                    !Boolean.valueOf( startup.getAttribute( "parallel" ).toLowerCase() ) )
                {
                    // watch for all processes at order to be done before
                    // continuing
                    awaitProcessStart( processes );

                    // set the new last process order
                    lastOrder = order;
                }

                String name = startup.getAttribute( "name" );

                // is the process is already running?
                if ( null == getOSProcessId( name ) )
                {
                    // A component whose name is already in the ps listing is skipped and is not
                    // added to processControls.
                    Object obj = constructor( properties.getProperty( "class", startup ), name );

                    if ( null != obj )
                    {
                        executeMethods( obj, properties.getProperties( "method", startup ), name );

                        /*
                         * Only process controls can be waited on
                         * before advancing to the next process.
                         * If something needs to start before the
                         * next process, a value of FALSE for
                         * [parallel] makes the startup wait for it.
                         */
                        if ( obj instanceof IProcessControl )
                        {
                            IProcessControl ipc = (IProcessControl) obj;
                            processes.add( ipc );
                        }

                        // A non-parallel component is waited on at once, before the next component
                        // starts.
                        if ( !Boolean.valueOf( startup.getAttribute( "parallel" ).toLowerCase() ) )
                        {
                            awaitProcessStart( processes );
                        }

                        processControls.add( obj );
                    }
                }
            }

            // Waits for the last group, so the method returns only after every collected control
            // has started.
            awaitProcessStart( processes );
        }
    }

    public void setInitialDir( String cwd )
    {
    }

    /**
     * Prints the options and exits with status 1.
     */
    public static void usage()
    {
        System.err.println( "\njava gov.ixlavia.transformer.systemControl.Framework (-start | -shutdown | -status) " +
            "[-test] [-cwd path] [-help] [-debug transformer[,loghandler]]\n" );
        System.err.println( "\t-start    - start framework components.\n" +
                            "\t-shutdown - shutdown framework components.\n" +
                            "\t-status   - list the process status of the framework components\n" +
                            "\t-test     - start the test PIDS stub (otherwise connect\n" +
                            "\t            to the live PIDS server.\t-cwd      - initial directory for starting services.  All references\n" +
                            "\t            to files (classpath, etc.) will be from this directory.\n" +
                            "\t-debug    - start the specified component in debug mode\n" +
                            "\t-help     - display this message.\n\n" +
                            "\tOne and only one of start, shutdown, or status must be included." );

        System.exit( 1 );
    }

    /**
     ********************************************************
     * Method Description: The main method.
     *
     * @param args command line arguments
     *
     ********************************************************
     */
    public static void main( String[] args )
    {
        GetArgs getOpts = new GetArgs( Framework.class, args, "cwd:debug", "(start:shutdown:status):test:help:d" );
        Framework frameWork = new Framework();

        String[] debug = null;
        boolean test = false;
        boolean start = true;
        boolean stop = false;
        boolean status = false;

        if ( getOpts.getUnaryOpt( "d" ) )
        {
            System.getProperties().list( System.out );
        }

        if ( getOpts.getUnaryOpt( "help" ) )
        {
            usage();
        }

        if ( getOpts.hasOpt( "debug" ) )
        {
            // -debug takes a comma-separated list; for example, transformer,loghandler gives two
            // entries to match against the components' debug attributes.
            debug = getOpts.getArg( "debug", "" ).split( "," );
        }

        test = getOpts.getUnaryOpt( "test" );

        frameWork.setInitialDir( getOpts.getArg( "cwd", System.getProperty( "user.dir" ) ) );

        // status wins over start, and start over shutdown. The initial true of start is replaced
        // by the option value, so with none of the three options given nothing runs and the exit
        // status is 0.
        status = getOpts.getUnaryOpt( "status" );
        start = getOpts.getUnaryOpt( "start" );
        stop = getOpts.getUnaryOpt( "shutdown" );

        try
        {
            if ( status )
            {
                System.out.println( frameWork.frameworkStatus() );
            }
            else if ( start )
            {
                frameWork.startFramework( test, debug );
            }
            else if ( stop )
            {
                System.out.println( frameWork.shutdownFramework() );
            }
        }
        catch ( Exception e )
        {
            // A failure from the chosen action prints its stack trace and exits with status 1.
            e.printStackTrace();
            System.exit( 1 );
        }

        System.exit( 0 );
    }
}
