package gov.va.med.hds.hdr.common.datasource;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.va.med.hds.hdr.service.dao.hibernate.HibernateConfigure;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.hibernate.SessionFactory;

/**
 * Hands out the pooled data sources of the data domains, by name. Each one is defined in the
 * application node of the configuration as
 * datasources/datasource[@id=name]/property[@name=driver|url|username|password]/@value and is
 * made when it is first asked for.
 */
public class DataSourceManager
{
	private static final String XP_DATASOURCE_PROPERTIES = "datasources/datasource[@id='NAME']/property";

	private static DataSourceManager instance = null;

	/**
	 * Pools made so far, by name.
	 */
	private Map<String, DataSource> dataSources = new Hashtable<String, DataSource>();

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
	 * Returns the Hibernate session factory built from the configuration's
	 * objectpersist/hibernate-configuration.
	 */
	public SessionFactory getHibernateSessionFactory(String key) throws Exception
	{
		return HibernateConfigure.getInstance().getSessionFactory();
	}
}
