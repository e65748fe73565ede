package org.renvivel.oca.fitsmapper;

/**
 * A DbFitsMapper Exception.
 * <P>
 * Constructors:
 * <UL>
 * <LI> DbFitsMapperException()
 * <LI> DbFitsMapperException(String)
 * <LI> DbFitsMapperException(String, Throwable)
 * <LI> DbFitsMapperException(Throwable)
 * </UL>
 */
public class DbFitsMapperException extends Exception {

	/**
	 * Generates a new instance.
	 */
	public DbFitsMapperException () {
		// DbFitsMapper throws this when an instrument has no tables or no table holds the keyword;
		// the message names both.
		super ();
	}

	/**
	 * Generates a new instance with <I>message</I> as detail message.
	 */
	public DbFitsMapperException(String message) {
		super(message);
	}

	/**
	 * Generates a new instance with message detail constructed using
	 * <I>message</I> and <I>cause</I>.
	 */
	public DbFitsMapperException(String message, Throwable cause) {
		super (message, cause);
	}

	/**
	 * Generates a new instance with <I>cause</I> as cause.
	 */
	public DbFitsMapperException(Throwable cause) {
		super (cause);
	}
}
