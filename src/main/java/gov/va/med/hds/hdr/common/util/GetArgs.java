/*
 * Parses command-line arguments against option specifications given as colon-separated name lists,
 * storing each recognized option in a Properties map that the getters read. Every constructor
 * funnels into init, which expands the unary and binary specs (recording parenthesized exclusive
 * groups), records defaults from the required spec, walks the arguments, and then checks required
 * options and exclusive groups. A failed check calls showUsage, which tries a usage(int) or
 * usage() declared on the calling class and otherwise prints a generated synopsis and exits with
 * status 1. Unknown options produce a warning and are otherwise ignored.
 */
package gov.va.med.hds.hdr.common.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetArgs
{
    /**
     * Passed as the boolean of the two-list constructors: UNARY_ONLY treats argNames as flags,
     * BINARY_ONLY as options that take a value.
     */
    public static final boolean UNARY_ONLY = true;
    public static final boolean BINARY_ONLY = false;

    private String mainClass;
    /**
     * Option name to value; flags are stored as the string "true", binary options as the argument
     * that followed them, and defaults from the required spec are put here before parsing, so
     * given arguments replace them.
     */
    private Properties pairs = new Properties();
    private String[] binaryOpts = new String[0];
    /**
     * Each entry is one parenthesized group; checkExclusive requires exactly one member of each
     * group to be present.
     */
    private ArrayList<String[]> exclusiveBinaryOpts = new ArrayList<String[]>();
    private String[] unaryOpts = new String[0];
    private ArrayList<String[]> exclusiveUnaryOpts = new ArrayList<String[]>();
    private String[] requiredOpts = new String[0];

    public GetArgs (Class parent, String[] args, String binary, String unary)
    {
        init(parent, args, binary, unary, null);
    }

    public GetArgs (Class parent, String[] args, String argNames, boolean unary)
    {
        init(parent, args, (unary)?null:argNames, (unary)?argNames:null, null);
    }

    public GetArgs (Class parent, String[] args, String binary, String unary,
                    String required)
    {
        init(parent, args, binary, unary, required);
    }

    public GetArgs (Class parent, String[] args, String argNames,
                    String required, boolean unary)
    {
        init(parent, args, (unary)?null:argNames, (unary)?argNames:null,
             required);
    }

    private void init(Class parent, String[] args, String binaryOpts,
                      String unaryOpts, String requiredOpts)
    {
        String opt;
        boolean unary = false;
        boolean reqOpts = (null == requiredOpts || 0 == requiredOpts.length())?
                false: true;

        mainClass = parent.getName();
        if(null != unaryOpts && 0 != unaryOpts.length())
        {
            // exclusiveOpts strips the parentheses, so the stored name lists hold bare names.
            this.unaryOpts =
                exclusiveOpts(unaryOpts.split(":"), true);
        }
        if(null != binaryOpts && 0 != binaryOpts.length())
        {
            this.binaryOpts =
                exclusiveOpts(binaryOpts.split(":"), false);
        }
        if(reqOpts)
        {
            this.requiredOpts = requiredOpts.split(":");
            // addDefaults rewrites entries like "[port=80]" in place to "port", so requiredOpts
            // holds bare names.
            addDefaults(this.requiredOpts);
        }
        for(int i = 0; i < args.length; i++)
        {
            unary = false;
            // Drops the first character, normally the dash; an empty argument makes substring
            // throw StringIndexOutOfBoundsException.
            opt = args[i].substring(1);
            // Short-circuit: unary is set only by the first test, so a binary option leaves it
            // false. An argument equal to the calling class's name also reaches the else branch
            // and is stored under that name minus its first character, taking the next argument as
            // its value.
            if(!(unary = isUnaryOpt(opt)) && !isBinaryOpt(opt) &&
               !parent.getName().equals(args[i]))
            {
                unknownOpt(args[i], parent);
            }
            else
            {
                // A binary option consumes the following argument, so i skips past it; a binary
                // option given last makes args[++i] throw ArrayIndexOutOfBoundsException. Example:
                // binary "host" and unary "v" with args {"-host","db1","-v"} give host=db1 and
                // v=true.
                pairs.put(opt, (unary)?"true":args[++i]);
            }
        }
        // Exclusive groups are checked even when no required options were given.
        if((reqOpts && missingRequired()) || checkExclusive())
        {
            showUsage(parent);
        }
    }

    /**
     * Greedy groups: "[a=b=c]" yields the name "a=b" and the value "c".
     */
    private final Pattern defaultOptsPattern =
        Pattern.compile("\\[(.+)=(.+)\\]");

    private void addDefaults(String[] opts)
    {
        Matcher match = null;
        String value;

        for (int i = 0; i < opts.length; i++)
        {
            if((match = defaultOptsPattern.matcher(opts[i])).matches())
            {
                opts[i] = match.group(1);
                value = match.group(2);
                // Entries without brackets are left as they are and get no default.
                pairs.put(opts[i], value);
            }
        }
    }

    private boolean checkExclusive()
    {
        int excluded;

        for(Iterator iter = exclusiveUnaryOpts.iterator(); iter.hasNext();)
        {
            excluded = 0;
            String[] opts = (String[])iter.next();
            for(int i = 0; i < opts.length; i++)
            {
                 excluded += (pairs.containsKey(opts[i]))?1:0;
            }
            // Zero members or more than one both fail, so each group is in effect mandatory: with
            // group (a:b), giving neither -a nor -b, or both, shows usage.
            if(1 != excluded)
            {
                return true;
            }
        }

        for(Iterator iter = exclusiveBinaryOpts.iterator(); iter.hasNext(); )
        {
            excluded = 0;
            String[] opts = (String[])iter.next();
            for(int i = 0; i < opts.length; i++)
            {
                 excluded += (pairs.containsKey(opts[i]))?1:0;
            }
            if(1 != excluded)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Example: "(a:b):c" splits into "(a", "b)" and "c"; the first opens a group holding "a", the
     * second closes it as {a, b}, and the returned names are {a, b, c}.
     */
    private String[] exclusiveOpts(String[] opts, boolean unary)
    {
        boolean exclusiveGroup = false;
        List<String> optsL = Arrays.asList(opts);
        ArrayList<String> exclusives = new ArrayList<String>();
        for(Iterator iter = optsL.iterator(); iter.hasNext();)
        {
            String opt =(String)iter.next();
            String optRef = opt;
            if(opt.startsWith("("))
            {
                exclusiveGroup = true;
                opt = opt.substring(1);
            }
            else if(exclusiveGroup && opt.endsWith(")"))
            {
                exclusiveGroup = false;
                opt = opt.substring(0, opt.length() - 1);
                exclusives.add(opt);
                ((unary)?exclusiveUnaryOpts:exclusiveBinaryOpts).add(
                    exclusives.toArray(new String[exclusives.size()]));
                exclusives = new ArrayList<String>();
            }
            // After a closing token the flag is already false here, so the closing name is not
            // added a second time.
            if(exclusiveGroup)
            {
                exclusives.add(opt);
            }
            // optsL is a fixed-size view backed by opts, so set writes the stripped name into the
            // array itself; indexOf finds the first token equal to the original text.
            optsL.set(optsL.indexOf(optRef), opt);
        }
        // A group that is opened but never closed still becomes a group holding the names
        // collected up to the end.
        if(0 != exclusives.size())
        {
            if(unary)
            {
                exclusiveUnaryOpts.add(
                    exclusives.toArray(new String[exclusives.size()]));
            }
            else
            {
                exclusiveBinaryOpts.add(
                    exclusives.toArray(new String[exclusives.size()]));
            }
        }
        // The list has the same length as opts, so toArray fills and returns opts itself.
        return optsL.toArray(opts);
    }

    private boolean missingRequired()
    {
        for (int i = 0; i < requiredOpts.length; i++)
        {
            // Stops at the first required name absent from pairs; names given a default are always
            // present.
            if(!hasOpt(requiredOpts[i]))
            {
                return true;
            }
        }
        return false;
    }

    private boolean isRequired(String arg)
    {
        for (int i = 0; i < requiredOpts.length; i++)
        {
            if(arg.equals(requiredOpts[i]))
            {
                return true;
            }
        }
        return false;
    }

    private boolean isUnaryOpt(String arg)
    {
        for (int i = 0; i < unaryOpts.length; i++)
        {
            if(arg.equals(unaryOpts[i]))
            {
                return true;
            }
        }
        return false;
    }

    private boolean isBinaryOpt(String arg)
    {
        for (int i = 0; i < binaryOpts.length; i++)
        {
            if(arg.equals(binaryOpts[i]))
            {
                return true;
            }
        }
        return false;
    }

    public int getIntArg(String arg)
    {
        // A missing option reads as 0; a flag stored as "true", or any other non-numeric value,
        // throws NumberFormatException.
        String value = (String)pairs.get(arg);
        if(null == value) value = "0";
        return Integer.parseInt(value);
    }

    public String getArg(String arg)
    {
        return (String)pairs.get(arg);
    }

    public boolean getUnaryOpt(String arg)
    {
        // True for any present key, including binary options and defaults, not only flags.
        return pairs.containsKey(arg);
    }

    public int getIntArg(String arg, int defaultValue)
    {
        // The default applies only when the key is absent; a present but non-numeric value still
        // throws.
        return (pairs.containsKey(arg))?
            Integer.parseInt((String)pairs.get(arg)):
            defaultValue;
    }

    public String getArg(String arg, String defaultValue)
    {
        return (pairs.containsKey(arg))?(String)pairs.get(arg):defaultValue;
    }

    public boolean getUnaryOpt(String arg, boolean defaultValue)
    {
        return (pairs.containsKey(arg))? true: defaultValue;
    }

    public boolean hasOpt(String arg)
    {
        // arg may list alternatives separated by colons, with spaces allowed: "host: port" is true
        // if either name is present.
        String[] opts = arg.split(":");
        for(String opt: opts)
        {
            if(pairs.containsKey(opt.trim()))
            {
                return true;
            }
        }
        return false;
    }

    public void usage(int exitValue)
    {
        usage();
        // Ends the JVM after printing the generated synopsis.
        System.exit(exitValue);
    }

    private void showUsage(Class parent)
    {
        Method usageMethod = null;

        try
        {
            // Looks only at methods declared on the calling class itself. Invoking with a null
            // target works only for a static method, so an instance or inaccessible usage(int)
            // throws and falls through. Any exception the method itself throws falls through as
            // well.
            usageMethod = parent.getDeclaredMethod("usage", int.class);
            usageMethod.invoke(null, new Integer(1));
        }
        catch(Exception ex0)
        {
            // No usable usage(int) method. Try parameterless usage().
            try
            {
                usageMethod = parent.getDeclaredMethod("usage");
                usageMethod.invoke(null, (Object[])null);
            }
            catch(Exception ex1)
            {
                parent.getDeclaredMethods();
                // Last resort: print the generated synopsis and exit with status 1.
                usage(1);
            }
        }
    }

    public void usage()
    {
        // Example: main class Tool, unary "v", binary "host" and required "host" print "java Tool
        // [-v] -host host.value" to standard error.
        StringBuffer usageStr = new StringBuffer("java ");
        boolean optional = true;
        usageStr.append(mainClass);

        for (int i = 0; i < unaryOpts.length; i++)
        {
            // Required names print without brackets; all unary options are listed before all
            // binary ones, each group in spec order.
            optional = !isRequired(unaryOpts[i]);
            usageStr.append(((optional)?" [-":" -") +
                           unaryOpts[i] + ((optional)?"]":""));
        }
        for(int i = 0; i < binaryOpts.length; i++)
        {
            optional = !isRequired(binaryOpts[i]);
            usageStr.append(((optional)?" [-":" -") +
                           binaryOpts[i] + " " + binaryOpts[i] + ".value" +
                           ((optional)?"]":""));
        }
        System.err.println(usageStr.toString() + "\n");
    }

    public void unknownOpt(String opt, Class parent)
    {
        // If the usage handler returns instead of exiting, the warning below is printed as well
        // and parsing carries on.
        if("-?".equals(opt) || "-help".equals(opt))
        {
            showUsage(parent);
        }
        System.err.println("Ignoring unknown option '" + opt +
                           "' for " + mainClass + ". Continuing...");
    }
}
