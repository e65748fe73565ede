package org.renvivel.util.configuration;

/**
 * Thrown when the configuration file can't be read.
 */
public class MetaConfigurationError extends Error {
	public MetaConfigurationError(String message, Throwable cause) {
		super(message, cause);
	}
}
