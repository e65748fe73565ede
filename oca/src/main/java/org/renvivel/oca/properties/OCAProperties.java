/*
 * Reads key-value settings from a properties file into one static table shared by the process and
 * serves single lookups from it. Callers get the sole instance through getInstance, call
 * loadProperties with a file path, and only then ask for values.
 */
package org.renvivel.oca.properties;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class OCAProperties   {

	   private static Logger logger = Logger.getLogger(OCAProperties.class);
	   
	   /**
	    * Null until the first load, and replaced by a fresh table on each later load.
	    */
	   private static  Properties props;
	   
	   private static OCAProperties ocaProps;
	
	   private OCAProperties() {
		   
	   }
	   
	   public void loadProperties(String propertiesFile) throws OCAPropertiesException {
		   logger.debug("Loading properties from "+propertiesFile);
		   load(propertiesFile);
	   }
	   
	   /**
	    * Synchronized so concurrent first calls cannot build two instances.
	    */
	   public static synchronized OCAProperties getInstance() {
		   if (ocaProps==null) {
				   ocaProps = new OCAProperties();
			}
			
	        return ocaProps;
		   
	   }
	   
	   private boolean load(String filePath) throws OCAPropertiesException {
		   
		   
			// Assigned before the read, so a failed read leaves an empty table, and getProperty
			// then reports the key as missing rather than uninitialized.
			props= new Properties();
			FileInputStream in = null;
			try {
				in = new FileInputStream(filePath);
				props.load(in);
				
			} catch (IOException ioe) {
				logger.debug("Failed to read properties from "+filePath);
				throw new OCAPropertiesException("Failed to read properties from "+filePath);
			} finally {
				// the file is closed whether it was read or not
				if (in != null) {
					try {
						in.close();
					} catch (IOException ioe) {
					}
				}
			}
		   return true;
	   }
	   
	   /**
	    * Never returns null; it throws when nothing was loaded or the key is absent.
	    */
	   public String getProperty(String name) throws OCAPropertiesException {
		   if (props==null) {
			   logger.debug("Properties not initialized. Trying to get property "+name);
			   throw new OCAPropertiesException("Properties not initialized");
		   }
		   
		   String prop = props.getProperty(name);
		   if (prop==null) {
			   logger.debug("Failed to get property "+name);
			   throw new OCAPropertiesException("Failed to get property "+name);
		   }
		   return prop;
	   }
	   
}
