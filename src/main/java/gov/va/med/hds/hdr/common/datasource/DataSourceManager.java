package gov.va.med.hds.hdr.common.datasource;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.hibernate.connection.ConnectionProvider;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Hands out the pooled data sources of the data domains, by name. Each one is defined in the
 * application node of the configuration as
 * datasources/datasource[@id=name]/property[@name=driver|url|username|password]/@value and is
 * made when it is first asked for; so is a Hibernate session factory over one of them.
 */
public class DataSourceManager
{
	private static final String XP_DATASOURCE_PROPERTIES = "datasources/datasource[@id='NAME']/property";

	/**
	 * The Hibernate mapping files of the stored business objects.
	 */
	private static final String HIBERNATE_MAPPINGS = "classpath*:gov/va/med/hds/hdr/busobj/vhim/lab/*.hbm.xml";

	private static DataSourceManager instance = null;

	/**
	 * Pools made so far, by name.
	 */
	private Map<String, DataSource> dataSources = new Hashtable<String, DataSource>();

	/**
	 * Session factories made so far, by data source name.
	 */
	private Map<String, SessionFactory> sessionFactories = new Hashtable<String, SessionFactory>();

	public static synchronized DataSourceManager getInstance()
	{
		if (instance == null)
		{
			instance = new DataSourceManager();
		}
		return instance;
	}

	public static synchronized void setDataSourceManager(DataSourceManager dataSourceManager)
	{
		instance = dataSourceManager;
	}

	/**
	 * Returns the pooled data source configured under the name; a name the configuration lacks
	 * throws SQLException.
	 */
	public synchronized DataSource getDataSource(String name) throws SQLException
	{
		DataSource dataSource = dataSources.get(name);
		if (dataSource == null)
		{
			PropertyElement[] properties = PropertyMgr.getInstance(PropertyMgr.APP_NODE).getProperties(
					XP_DATASOURCE_PROPERTIES.replaceFirst("NAME", name));
			if (properties.length == 0)
			{
				throw new SQLException("No data source named '" + name + "' is configured.");
			}
			BasicDataSource pool = new BasicDataSource();
			for (PropertyElement property : properties)
			{
				String key = property.getAttribute("name");
				String value = property.getAttribute("value");
				if ("driver".equals(key))
				{
					pool.setDriverClassName(value);
				}
				else if ("url".equals(key))
				{
					pool.setUrl(value);
				}
				else if ("username".equals(key))
				{
					pool.setUsername(value);
				}
				else if ("password".equals(key))
				{
					pool.setPassword(value);
				}
			}
			dataSource = pool;
			dataSources.put(name, dataSource);
		}
		return dataSource;
	}

	/**
	 * Returns the Hibernate session factory over the data source of that name, made on first use
	 * with the mapping files on the classpath. Hibernate picks the dialect from the database.
	 */
	public synchronized SessionFactory getHibernateSessionFactory(String name) throws Exception
	{
		SessionFactory sessionFactory = sessionFactories.get(name);
		if (sessionFactory == null)
		{
			Configuration cfg = new Configuration();
			cfg.setProperty(Environment.CONNECTION_PROVIDER, PoolConnectionProvider.class.getName());
			cfg.setProperty(Environment.DATASOURCE, name);
			for (Resource mapping : new PathMatchingResourcePatternResolver().getResources(HIBERNATE_MAPPINGS))
			{
				cfg.addURL(mapping.getURL());
			}
			sessionFactory = cfg.buildSessionFactory();
			sessionFactories.put(name, sessionFactory);
		}
		return sessionFactory;
	}

	/**
	 * Gives Hibernate the connections of the pool named by hibernate.connection.datasource.
	 */
	public static class PoolConnectionProvider implements ConnectionProvider
	{
		private DataSource dataSource;

		public void configure(Properties properties) throws HibernateException
		{
			try
			{
				dataSource = getInstance().getDataSource(properties.getProperty(Environment.DATASOURCE));
			}
			catch (SQLException e)
			{
				throw new HibernateException(e);
			}
		}

		public Connection getConnection() throws SQLException
		{
			return dataSource.getConnection();
		}

		public void closeConnection(Connection connection) throws SQLException
		{
			connection.close();
		}

		public void close()
		{
		}

		public boolean supportsAggressiveRelease()
		{
			return false;
		}
	}
}
