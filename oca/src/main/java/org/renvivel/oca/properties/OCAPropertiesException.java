/*
 * Defines a checked exception whose four constructors each pass their optional message and cause
 * straight to Exception's matching constructor.
 */
package org.renvivel.oca.properties;

public class OCAPropertiesException extends Exception {
	
	public OCAPropertiesException() {
		super();
	}
	
	public OCAPropertiesException(String msg) {
		super(msg);
	}
	
    public OCAPropertiesException(String message, Throwable cause) {
        super(message, cause);
    }
	
    public OCAPropertiesException(Throwable cause) {
        super(cause);
    }

}
