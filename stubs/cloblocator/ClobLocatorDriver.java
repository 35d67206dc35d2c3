import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Oracle database's CLOB locator, over the H2 database that stands in for Oracle
 * (lib/cloblocator.jar). A JDBC driver for the URLs jdbc:cloblocator:<H2 URL without "jdbc:">
 * that hands everything to the H2 driver. Only a CLOB read from a "select ... for update" differs:
 * as on Oracle it is a locator, and what is written through its setCharacterStream writer lands,
 * when the writer is flushed or closed, in that row (found by H2's _ROWID_, which the driver adds
 * to the select list).
 */
public class ClobLocatorDriver implements Driver
{
    private static final String PREFIX = "jdbc:cloblocator:";
    private static final Pattern FOR_UPDATE = Pattern.compile("(?is)(\\s*select\\s.*?)(\\sfrom\\s.*\\sfor\\s+update\\b.*)");

    static
    {
        try
        {
            DriverManager.registerDriver(new ClobLocatorDriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
        {
            return null;
        }
        final Connection connection = DriverManager.getConnection("jdbc:" + url.substring(PREFIX.length()), info);
        return proxy(Connection.class, (p, m, a) -> {
            if (m.getName().equals("getMetaData"))
            {
                DatabaseMetaData metaData = connection.getMetaData();
                return proxy(DatabaseMetaData.class, (p2, m2, a2) ->
                        m2.getName().equals("getURL") ? PREFIX + metaData.getURL().substring(5) : call(metaData, m2, a2));
            }
            Matcher forUpdate = FOR_UPDATE.matcher(m.getName().equals("prepareStatement") ? (String) a[0] : "");
            if (!forUpdate.matches())
            {
                return call(connection, m, a);
            }
            a[0] = forUpdate.group(1) + ", _ROWID_" + forUpdate.group(2);
            PreparedStatement statement = (PreparedStatement) call(connection, m, a);
            return proxy(PreparedStatement.class, (p2, m2, a2) ->
                    m2.getName().equals("executeQuery") ? lockedRows(connection, (ResultSet) call(statement, m2, a2)) : call(statement, m2, a2));
        });
    }

    /**
     * The rows of a select for update: their CLOBs are locators.
     */
    private static ResultSet lockedRows(Connection connection, ResultSet rows)
    {
        return proxy(ResultSet.class, (p, m, a) -> {
            Object value = call(rows, m, a);
            if (!(value instanceof Clob))
            {
                return value;
            }
            ResultSetMetaData metaData = rows.getMetaData();
            int column = a[0] instanceof String ? rows.findColumn((String) a[0]) : (Integer) a[0];
            String update = "update \"" + metaData.getSchemaName(column) + "\".\"" + metaData.getTableName(column)
                    + "\" set \"" + metaData.getColumnName(column) + "\" = ? where _ROWID_ = ?";
            long row = rows.getLong(metaData.getColumnCount());
            Clob clob = (Clob) value;
            return proxy(Clob.class, (p2, m2, a2) ->
                    m2.getName().equals("setCharacterStream") ? writer(connection, update, row, clob, (Long) a2[0]) : call(clob, m2, a2));
        });
    }

    /**
     * Writes from the position (1 the first character) on; flush stores the text in the row, and so does
     * close when something was written after the last flush.
     */
    private static Writer writer(Connection connection, String update, long row, Clob clob, long position) throws SQLException
    {
        StringBuilder text = new StringBuilder(clob.getSubString(1, (int) Math.min(Math.max(position - 1, 0), clob.length())));
        return new Writer()
        {
            private boolean stored;

            public void write(char[] chars, int offset, int length)
            {
                text.append(chars, offset, length);
                stored = false;
            }

            public void flush() throws IOException
            {
                try (PreparedStatement statement = connection.prepareStatement(update))
                {
                    statement.setString(1, text.toString());
                    statement.setLong(2, row);
                    statement.executeUpdate();
                    stored = true;
                }
                catch (SQLException e)
                {
                    throw new IOException(e);
                }
            }

            public void close() throws IOException
            {
                if (!stored)
                {
                    flush();
                }
            }
        };
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler)
    {
        return type.cast(Proxy.newProxyInstance(ClobLocatorDriver.class.getClassLoader(), new Class<?>[] {type}, handler));
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable
    {
        try
        {
            return method.invoke(target, args);
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause();
        }
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger()
    {
        return Logger.getLogger(ClobLocatorDriver.class.getName());
    }
}
