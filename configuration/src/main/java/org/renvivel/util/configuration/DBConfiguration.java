package org.renvivel.util.configuration;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.PropertyVetoException;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * This class extends the Configuration class to allow the management of the
 * service configuration parameters stored also in the database. It gets the JDBC
 * and authentication configuration parameters for database access, and it uses them
 * to obtain a JDBC connection. The leaf service classes should use this class and
 * super-classes, while they should use the Configuration class only to get the
 * parameters values (probably passed on-the-fly by the method invocation).
 * 
 */
public abstract class DBConfiguration extends Configuration {
	static final Logger logger = Logger.getLogger(DBConfiguration.class);
	
	private String dbUrl;
	private String dbUser;
	private String dbPassword;
	private JdbcTemplate jdbcTemplate;
 	

	/**
	 * The constructor for the extending classes. It call the super class constructor.
	 */
	protected DBConfiguration(String metaConfigurationFilePath) 
	throws NullPointerException, MetaConfigurationError 
	{super(metaConfigurationFilePath);}
	

	
	/**
	 * This method configure the database connection using configuration data 
	 * @return true if configuration ended with success
	 */
	protected boolean configureDB() {

		// Service Database initialization ------------------------------
		dbUrl = getString("database.url");
		dbUser = getString("database.username");
		dbPassword = getString("database.password");

		ComboPooledDataSource ds = new ComboPooledDataSource();

		try {
			ds.setDriverClass("net.sourceforge.jtds.jdbc.Driver");
		} catch (PropertyVetoException e1) {
			// The fields above are already set, but jdbcTemplate keeps its previous value.
			return false;
		}

		ds.setJdbcUrl("jdbc:jtds:sybase://" + dbUrl);

		ds.setUser(dbUser);
		ds.setPassword(dbPassword);

		// Connection pool configuration: one connection sufficients to work by writing
		// but at the end te pool can shrink to zero connections
		ds.setInitialPoolSize(1);
		ds.setMinPoolSize(0);
		ds.setMaxPoolSize(10);
		// c3p0 times are in seconds: idle connections close after 6600 s (110 minutes), and any
		// connection is retired after 39600 s (11 hours).
		ds.setMaxIdleTime(6600);
		ds.setMaxConnectionAge(39600);
		
		// On checkout, when all connection are busy the calling thread 
		// is blocked for the specied time interval
		ds.setCheckoutTimeout(1000*getInteger("database.timeout"));

		jdbcTemplate = new JdbcTemplate(ds);
		// JdbcTemplate's query timeout is in seconds, while the c3p0 checkout timeout above is in
		// milliseconds, hence the factor 1000 there; database.timeout 30 gives a 30000 ms checkout
		// wait and 30 s queries.
		jdbcTemplate.setQueryTimeout(getInteger("database.timeout"));
		
		return true;
	}

	/**
	 * Null until configureDB has completed successfully.
	 */
	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public String getDbUrl() {
		return dbUrl;
	}

	public String getDbUsername() {
		return dbUser;
	}

	public String getDbPassword() {
		return dbPassword;
	}
	
}
