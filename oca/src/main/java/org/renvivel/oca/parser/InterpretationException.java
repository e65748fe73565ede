package org.renvivel.oca.parser;

/**
 * Thrown when a rule can't be interpreted on the data.
 */
public class InterpretationException extends Exception {
	public InterpretationException(String message) {
		super(message);
	}

	public InterpretationException(Throwable cause) {
		super(cause);
	}

	public InterpretationException(String message, Throwable cause) {
		super(message, cause);
	}
}
