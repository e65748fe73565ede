package org.renvivel.oca.fits;

/**
 * A generic exception to be thrown in case of short list card
 * handling problems.
 * <P>
 * Constructors:
 * <UL>
 * <LI> TypedHeaderCardException()
 * <LI> TypedHeaderCardException(String)
 * <LI> TypedHeaderCardException(String, Throwable)
 * <LI> TypedHeaderCardException(Throwable)
 * </UL>
 */
public class TypedHeaderCardException extends Exception {

	/**
	 * Generates a new instance.
	 */
	public TypedHeaderCardException () {
		// All four constructors only delegate to Exception, so the message and cause behave as in
		// java.lang.Throwable.
		super ();
	}

	/**
	 * Generates a new instance with <I>message</I> as detail message.
	 */
	public TypedHeaderCardException(String message) {
		super(message);
	}

	/**
	 * Generates a new instance with message detail constructed using
	 * <I>message</I> and <I>cause</I>.
	 */
	public TypedHeaderCardException(String message, Throwable cause) {
		super (message, cause);
	}

	/**
	 * Generates a new instance with <I>cause</I> as cause.
	 */
	public TypedHeaderCardException(Throwable cause) {
		super (cause);
	}
}
