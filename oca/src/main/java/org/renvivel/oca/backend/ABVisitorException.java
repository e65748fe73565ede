package org.renvivel.oca.backend;

/**
 * ABVisitorException encapsulates a ABVisitor exception escaping
 * from the visit() method.  Normally the visitor should encapsulate any
 * exception in a custom ABVisitorException.
 *
 * @see ABVisitor
 *
 */
public class ABVisitorException extends Exception {
    /**
     * Create a new exception - see super for documentation.
     */
    public ABVisitorException() {
        super();
    }

    /**
     * Create a new exception - see super for documentation.
     */
    public ABVisitorException(String message) {
        super(message);
    }

    /**
     * Create a new exception - see super for documentation.
     */
    public ABVisitorException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Create a new exception - see super for documentation.
     */
    public ABVisitorException(Throwable cause) {
        // ABFileWriter.visit uses this form to wrap an IOException. The message then defaults to
        // the cause's toString.
        super(cause);
    }
}
