package org.renvivel.oca.fitsmapper;

/**
 * A Db Fits Keyword Dictionary exception.
 * <P>
 * Constructors:
 * <UL>
 * <LI> DbKeywordDictionaryException()
 * <LI> DbKeywordDictionaryException(String)
 * <LI> DbKeywordDictionaryException(String, Throwable)
 * <LI> DbKeywordDictionaryException(Throwable)
 * </UL>
 */
public class DbKeywordDictionaryException extends Exception {

	/**
	 * Generates a new instance.
	 */
	public DbKeywordDictionaryException () {
		// Thrown when a parameter is missing from DidRep or its type has no SQL mapping.
		super ();
	}

	/**
	 * Generates a new instance with <I>message</I> as detail message.
	 */
	public DbKeywordDictionaryException(String message) {
		super(message);
	}

	/**
	 * Generates a new instance with message detail constructed using
	 * <I>message</I> and <I>cause</I>.
	 */
	public DbKeywordDictionaryException(String message, Throwable cause) {
		super (message, cause);
	}

	/**
	 * Generates a new instance with <I>cause</I> as cause.
	 */
	public DbKeywordDictionaryException(Throwable cause) {
		super (cause);
	}
}
