package org.renvivel.util.configuration;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The service configuration parameters, read from a configuration file in
 * properties format ("key = value" lines).
 */
public class Configuration {
	static final Logger logger = Logger.getLogger(Configuration.class);

	private Properties properties = new Properties();

	/**
	 * Reads the configuration file.
	 *
	 * @param metaConfigurationFilePath  path of the configuration file
	 * @throws NullPointerException  if the path is null
	 * @throws MetaConfigurationError  if the file can't be read
	 */
	public Configuration(String metaConfigurationFilePath)
	throws NullPointerException, MetaConfigurationError
	{
		if (metaConfigurationFilePath == null)
			throw new NullPointerException("null configuration file path");

		try (InputStream in = new FileInputStream(metaConfigurationFilePath)) {
			properties.load(in);
		} catch (IOException e) {
			String msg = "Could not read configuration file " + metaConfigurationFilePath;
			logger.error(msg);
			throw new MetaConfigurationError(msg, e);
		}
	}

	/**
	 * @return the value of the parameter, or null if it is not configured
	 */
	public String getString(String key) {
		String value = properties.getProperty(key);
		return (value == null) ? null : value.trim();
	}

	/**
	 * @return the value of the parameter as an integer
	 * @throws NumberFormatException  if the parameter is missing or not an integer
	 */
	public int getInteger(String key) {
		return Integer.parseInt(getString(key));
	}
}
