import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

/**
 * Stand-in for the log handler program (lib/loghandlers.jar) that LogHandlerControl launches
 * and which is not part of this code. It takes -properties, -out and -err, sends its output to
 * the -out and -err files, and runs until it is stopped.
 */
public class MessageHandlerApp
{
    public static void main(String[] args) throws Exception
    {
        String properties = null;

        for (int i = 0; i + 1 < args.length; i += 2)
        {
            if ("-properties".equals(args[i]))
            {
                properties = args[i + 1];
            }
            else if ("-out".equals(args[i]))
            {
                System.setOut(new PrintStream(new FileOutputStream(args[i + 1], true), true));
            }
            else if ("-err".equals(args[i]))
            {
                System.setErr(new PrintStream(new FileOutputStream(args[i + 1], true), true));
            }
        }
        System.out.println("MessageHandlerApp (stand-in) started: " + new Date() + " properties " + properties);

        while (true)
        {
            Thread.sleep(60000L);
        }
    }
}
