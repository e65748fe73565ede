/*
 * Checked exception, so callers must catch or declare it; each constructor hands its arguments
 * unchanged to Exception.
 */
package org.renvivel.oca.data;

/**
 * EXCEPTION - JdbcConnection
 *
 *
 */
public class JdbcConnectionException extends Exception
{
  public JdbcConnectionException()
  {
    super();
  }

  public JdbcConnectionException(String message)
  {
    super(message);
  }

  /**
   * Exception sets the message to the cause's toString(), or null when the cause is null.
   */
  public JdbcConnectionException(Throwable cause)
  {
    super(cause);
  }

  public JdbcConnectionException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
