package org.renvivel.oca.parser;

/**
 * Thrown by a visitor of the AST when a node can't be visited.
 */
public class OcaVisitorException extends Exception {
	public OcaVisitorException(String message) {
		super(message);
	}

	public OcaVisitorException(Throwable cause) {
		super(cause);
	}

	public OcaVisitorException(String message, Throwable cause) {
		super(message, cause);
	}
}
