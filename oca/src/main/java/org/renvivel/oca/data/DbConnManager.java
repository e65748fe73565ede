package org.renvivel.oca.data;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.renvivel.oca.properties.OCAProperties;
import org.renvivel.oca.properties.OCAPropertiesException;

/**
 *  Utility JDBC connections manager for obtaining connections to the OCA
 *  database. Clients call the {@link #getInstance} method to obtain a singleton
 *  instance of this class and call the {@link #getObsConnection}, {@link
 *  #getCalibConnection} and {@link #getDicConnection} methods to obtain JDBC
 *  {@link Connection}s instances. <br> The assumption is that each thread will
 *  to issue many SQL statements for a longer period of time before requesting
 *  a new connection from this class. <br> The connection is by default open
 *  autocommit. The client may switch the autocommit off by means of the
 *  {@link Connection#setAutoCommit} method, however in case it is set to false
 *  then clients must call the {@link #endObsTransaction(boolean)} or {@link
 *  #endCalibTransaction(boolean)} before requesting a new connection for
 *  complete the current transaction
 *  <p/>
 */

public class DbConnManager
{

    /**
     *  The alias of the raw database
     */
    public static final String RAW_DB_ALIAS = "raw";
    /**
     *  Reference to the calibration database
     */
    public static final String CALIB_DB_ALIAS = "calib";
    /**
     *  Reference to the DIC database
     */
    public static final String DIC_DB_ALIAS = "dic";
    /**
     *  The single instance of DbConnManager
     */
    private static DbConnManager manager_instance = new DbConnManager();
    /**
     *  Stores, for each thread, the connection currently being pulled in a transaction for calibs
     */
    private static final ThreadLocal<Connection> calib_trans_conn = new ThreadLocal<Connection>();
    /**
     *  Stores, for each thread, the connection currently being pulled in a transaction for
     *  observations
     */
    private static final ThreadLocal<Connection> obs_trans_conn = new ThreadLocal<Connection>();
    /**
     *  Stores, for each thread, the connection currently being pulled in a transaction for DIC
     */
    private static final ThreadLocal<Connection> dic_trans_conn = new ThreadLocal<Connection>();
    /**
     *  The calibration JDBC driver class name
     */
    private String calib_jdbc_driver = null;
    /**
     *  The calibration JDBC url
     */
    private String calib_jdbc_url = null;
    /**
     *  The username to authenticate to the calib database
     */
    private String calib_jdbc_username = null;
    /**
     *  The password to authenticate to the calib database
     */
    private String calib_jdbc_password = null;
    /**
     *  The observations JDBC driver class name
     */
    private String obs_jdbc_driver = null;
    /**
     *  The observations JDBC url
     */
    private String obs_jdbc_url = null;
    /**
     *  The username to authenticate to the observations database
     */
    private String obs_jdbc_username = null;
    /**
     *  The password to authenticate to the observations database
     */
    private String obs_jdbc_password = null;
    /**
     *  The DIC JDBC driver class name
     */
    private String dic_jdbc_driver = null;
    /**
     *  The DIC JDBC url
     */
    private String dic_jdbc_url = null;
    /**
     *  The username to authenticate to the DIC database
     */
    private String dic_jdbc_username = null;
    /**
     *  The password to authenticate to the DIC database
     */
    private String dic_jdbc_password = null;
    /**
     *  OCA Properties file key for the calibration database JDBC driver
     *  class
     */
    private final static String calib_jdbc_driver_property = "CALIB_JDBC_DRIVER";
    /**
     *  OCA Properties file key name for the calibration database JDBC url
     */
    private final static String calib_jdbc_url_property = "CALIB_JDBC_URL";
    /**
     *  OCA Properties file key name for the calibration database JDBC
     *  username
     */
    private final static String calib_jdbc_username_property = "CALIB_JDBC_USERNAME";
    /**
     *  OCA Properties file key name for the calibration database JDBC
     *  password
     */
    private final static String calib_jdbc_password_property = "CALIB_JDBC_PASSWORD";
    /**
     *  OCA Properties file key for the Observations database JDBC driver
     *  class
     */
    private final static String obs_jdbc_driver_property = "RAW_JDBC_DRIVER";
    /**
     *  OCA Properties file key name for the observations database JDBC url
     */
    private final static String obs_jdbc_url_property = "RAW_JDBC_URL";
    /**
     *  OCA Properties file key name for the Observations database JDBC
     *  username
     */
    private final static String obs_jdbc_username_property = "RAW_JDBC_USERNAME";
    /**
     *  OCA Properties file key name for the Observations database JDBC
     *  password
     */
    private final static String obs_jdbc_password_property = "RAW_JDBC_PASSWORD";
    /**
     *  OCA Properties file key for the DIC database JDBC driver class
     */
    private final static String dic_jdbc_driver_property = "DIC_JDBC_DRIVER";
    /**
     *  OCA Properties file key name for the DIC database JDBC url
     */
    private final static String dic_jdbc_url_property = "DIC_JDBC_URL";
    /**
     *  OCA Properties file key name for the DIC database JDBC username
     */
    private final static String dic_jdbc_username_property = "DIC_JDBC_USERNAME";
    /**
     *  OCA Properties file key name for the DIC database JDBC password
     */
    private final static String dic_jdbc_password_property = "DIC_JDBC_PASSWORD";

    /**
     *  Gets the instance attribute of the DbConnManager class
     *
     * @return    The instance value
     */
    public static DbConnManager getInstance()
    {
        // The instance is created once, when the class is initialised. The class has no explicit
        // constructor, so the default public one still allows other instances. Those would get
        // their own settings but share the static stored connection of each thread.
        return manager_instance;
    }


    /**
     *  Set the JDBC driver class name for the Calibrations database
     *
     * @param  calib_jdbc_driver the driver to set
     * @exception  ClassNotFoundException thrown in case the driver class cannot
     *      be found in the classpath
     * @exception  InstantiationException thrown in error occurs while
     *      instantiating the driver class
     * @exception  IllegalAccessException thrown in error occurs while
     *      instantiating the driver class
     */
    public void setCalibJdbcDriver( final String calib_jdbc_driver )
        throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        // The name is stored before the class is loaded, so a name that fails to load stays in the
        // field while the exception propagates. Loading the class lets a JDBC driver register
        // itself with DriverManager. The created instance is not kept.
        this.calib_jdbc_driver = calib_jdbc_driver;
        ( Class.forName( calib_jdbc_driver ) ).newInstance();
    }


    /**
     *  Set the JDBC driver class name for the Observations database
     *
     * @param  obs_jdbc_driver the driver to set
     * @exception  ClassNotFoundException thrown in case the driver class cannot
     *      be found in the classpath
     * @exception  InstantiationException thrown in error occurs while
     *      instantiating the driver class
     * @exception  IllegalAccessException thrown in error occurs while
     *      instantiating the driver class
     */
    public void setObsJdbcDriver( final String obs_jdbc_driver )
        throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        // The name is stored before the class is loaded, so a name that fails to load stays in the
        // field while the exception propagates. The created instance is not kept.
        this.obs_jdbc_driver = obs_jdbc_driver;
        ( Class.forName( obs_jdbc_driver ) ).newInstance();
    }


    /**
     *  Sets the JDBC DIC driver class name for the DIC database
     *
     * @param  dic_jdbc_driver The JDBC driver classname
     * @exception  ClassNotFoundException thrown in case the driver class cannot
     *      be found in the classpath
     * @exception  InstantiationException thrown in error occurs while
     *      instantiating the driver class
     * @exception  IllegalAccessException thrown in error occurs while
     *      instantiating the driver class
     */
    public void setDicJdbcDriver( final String dic_jdbc_driver )
        throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        // The name is stored before the class is loaded, so a name that fails to load stays in the
        // field while the exception propagates. The created instance is not kept.
        this.dic_jdbc_driver = dic_jdbc_driver;
        ( Class.forName( dic_jdbc_driver ) ).newInstance();
    }

    /**
     *  Set the JDBC connection url for the Calibrations database
     *
     * @param  calib_jdbc_url the JDBC url to set
     */
    public void setCalibJdbcUrl( final String calib_jdbc_url )
    {
        this.calib_jdbc_url = calib_jdbc_url;
    }


    /**
     *  Sets the JDBC connection url for the Observations database
     *
     * @param  obs_jdbc_url the JDBC url to set
     */
    public void setObsJdbcUrl( final String obs_jdbc_url )
    {
        this.obs_jdbc_url = obs_jdbc_url;
    }


    /**
     *  Sets the JDBC connection url for the DIC database
     *
     * @param  dic_jdbc_url The JDBC url to set
     */
    public void setDicJdbcUrl( final String dic_jdbc_url )
    {
        this.dic_jdbc_url = dic_jdbc_url;
    }


    /**
     *  Sets the authenticated username for creating JDBC connections to the
     *  Calibrations databases
     *
     * @param  calib_jdbc_username The username string to set
     */
    public void setCalibJdbcUsername( final String calib_jdbc_username )
    {
        this.calib_jdbc_username = calib_jdbc_username;
    }


    /**
     *  Sets the authenticated username for creating JDBC connections to the
     *  Observations databases
     *
     * @param  obs_jdbc_username the username string to set
     */
    public void setObsJdbcUsername( final String obs_jdbc_username )
    {
        this.obs_jdbc_username = obs_jdbc_username;
    }


    /**
     *  Sets the authenticated username for creating JDBC connections to the
     *  DIC databases
     *
     * @param  dic_jdbc_username The username string to set
     */
    public void setDicJdbcUsername( final String dic_jdbc_username )
    {
        this.dic_jdbc_username = dic_jdbc_username;
    }


    /**
     *  Sets the authenticated password for creating JDBC connections to the
     *  Calibrations databases
     *
     * @param  calib_jdbc_password The password string to set
     */
    public void setCalibJdbcPassword( final String calib_jdbc_password )
    {
        this.calib_jdbc_password = calib_jdbc_password;
    }


    /**
     *  Sets the authenticated password for creating JDBC connections to the
     *  Observations databases
     *
     * @param  obs_jdbc_password the password string to set
     */
    public void setObsJdbcPassword( final String obs_jdbc_password )
    {
        this.obs_jdbc_password = obs_jdbc_password;
    }


    /**
     *  Sets the authenticated password for creating JDBC connections to the DIC
     *  databases
     *
     * @param  dic_jdbc_password The password string to set
     */
    public void setDicJdbcPassword( final String dic_jdbc_password )
    {
        this.dic_jdbc_password = dic_jdbc_password;
    }


    /**
     *  Gets a JDBC connection to the Calibrations database. A connection
     *  already stored for this thread is returned again, otherwise a new one is
     *  opened and stored for it.
     *
     * @return Returns an open connection
     * @exception  SQLException Thrown if the connection cannot be opened
     * @exception  JdbcConnectionException Thrown if the connection parameters
     *      cannot be loaded from the properties
     */
    public synchronized Connection getCalibConnection()
        throws SQLException, JdbcConnectionException
    {
        if ( calib_trans_conn.get() != null )
        {
            return calib_trans_conn.get();
        }

        // If any of them has not been set, try to load the properties
        if ( calib_jdbc_driver == null ||
            calib_jdbc_url == null ||
            calib_jdbc_username == null ||
            calib_jdbc_password == null )
        {
            // loadProperties re-reads all twelve settings, so values set earlier through setters
            // are overwritten for the observations and DIC databases as well as for this one.
            loadProperties();
        }

        final Connection retval = DriverManager.getConnection( calib_jdbc_url,
            calib_jdbc_username,
            calib_jdbc_password );
        // Store the new open connection as the open transaction
        calib_trans_conn.set( retval );

        // No method of this class sets calib_trans_conn back to null. Every later call of this
        // thread therefore returns this same connection; another thread opens and keeps its own.
        return retval;
    }


    /**
     *  Gets a JDBC connection to the Observations database. A connection
     *  already stored for this thread is returned again, otherwise a new one is
     *  opened and stored for it.
     *
     * @return Returns an open connection
     * @exception  SQLException Thrown if the connection cannot be opened
     * @exception  JdbcConnectionException Thrown if the connection parameters
     *      cannot be loaded from the properties
     */
    public synchronized Connection getObsConnection()
        throws SQLException, JdbcConnectionException
    {
        if ( obs_trans_conn.get() != null )
        {
            return obs_trans_conn.get();
        }

        // If any of them has not been set, try to load the properties
        if ( obs_jdbc_driver == null ||
            obs_jdbc_url == null ||
            obs_jdbc_username == null ||
            obs_jdbc_password == null )
        {
            // loadProperties re-reads all twelve settings, so values set earlier through setters
            // are overwritten for the calibration and DIC databases as well as for this one.
            loadProperties();
        }

        final Connection retval = DriverManager.getConnection( obs_jdbc_url,
            obs_jdbc_username,
            obs_jdbc_password );
        // Store the new open connection as the open transaction
        obs_trans_conn.set( retval );
        // No method of this class sets obs_trans_conn back to null. Every later call of this
        // thread therefore returns this same connection; another thread opens and keeps its own.
        return retval;
    }


    /**
     *  Gets a JDBC connection to the DIC database. A connection already
     *  stored for this thread is returned again, otherwise a new one is opened
     *  and stored for it.
     *
     * @return   The dicConnection value
     * @exception  SQLException thrown in case of SQL errors
     * @exception  JdbcConnectionException thrown in case of JDBC connection
     *      errors
     */
    public synchronized Connection getDicConnection()
        throws SQLException, JdbcConnectionException
    {
        if ( dic_trans_conn.get() != null )
        {
            return dic_trans_conn.get();
        }

        // If any of them has not been set, try to load the properties
        if ( dic_jdbc_driver == null ||
            dic_jdbc_url == null ||
            dic_jdbc_username == null ||
            dic_jdbc_password == null )
        {
            // loadProperties re-reads all twelve settings, so values set earlier through setters
            // are overwritten for the observations and calibration databases as well as for this
            // one.
            loadProperties();
        }

        final Connection retval = DriverManager.getConnection( dic_jdbc_url,
            dic_jdbc_username,
            dic_jdbc_password );
        // Store the new open connection as the open transaction
        dic_trans_conn.set( retval );
        // No method of this class sets dic_trans_conn back to null. Every later call of this
        // thread therefore returns this same connection; another thread opens and keeps its own.
        return retval;
    }


    /**
     *  Loads the JDBC connection drivers, urls and authentication parameters
     *  from the OCA properties
     *
     */
    private void loadProperties()
        throws JdbcConnectionException
    {
        OCAProperties ocaProperties = OCAProperties.getInstance();
        try
        {
            // Settings are applied in order: observations, then calibration, then DIC. A failure
            // stops at that point. For example, if the calibration driver class cannot be loaded,
            // the observations settings are already replaced, while the calibration and DIC ones
            // keep their old values.
            setObsJdbcDriver( ocaProperties.getProperty( obs_jdbc_driver_property ) );
            setObsJdbcUrl( ocaProperties.getProperty( obs_jdbc_url_property ) );
            setObsJdbcUsername( ocaProperties.getProperty( obs_jdbc_username_property ) );
            setObsJdbcPassword( ocaProperties.getProperty( obs_jdbc_password_property ) );

            setCalibJdbcDriver( ocaProperties.getProperty( calib_jdbc_driver_property ) );
            setCalibJdbcUrl( ocaProperties.getProperty( calib_jdbc_url_property ) );
            setCalibJdbcUsername( ocaProperties.getProperty( calib_jdbc_username_property ) );
            setCalibJdbcPassword( ocaProperties.getProperty( calib_jdbc_password_property ) );

            setDicJdbcDriver( ocaProperties.getProperty( dic_jdbc_driver_property ) );
            setDicJdbcUrl( ocaProperties.getProperty( dic_jdbc_url_property ) );
            setDicJdbcUsername( ocaProperties.getProperty( dic_jdbc_username_property ) );
            setDicJdbcPassword( ocaProperties.getProperty( dic_jdbc_password_property ) );
        }
        catch ( ClassNotFoundException e )
        {
            // The reflection exceptions are wrapped so the connection getters declare only
            // SQLException and JdbcConnectionException.
            throw new JdbcConnectionException( e );
        }
        catch ( InstantiationException e )
        {
            throw new JdbcConnectionException( e );
        }
        catch ( IllegalAccessException e )
        {
            throw new JdbcConnectionException( e );
        }
        catch ( OCAPropertiesException e )
        {
            // Only this message is passed on. The OCAPropertiesException itself is not attached as
            // the cause.
            throw new JdbcConnectionException( "Couldn't read a property, perharps properties not initialized" );
        }
    }


    /**
     *  Close the connection. For connection creation method calls(getObsConnection and
     *  getCalibConnection), the client should always call
     *  releaseObsConnection() as final step in a try-final block.
     *  If an Observations connection is stored then the operation
     *  is ignored and calling releaseObsConnection
     *  has no effect
     *
     * @param  conn The connection to be closed
     */
    public synchronized void releaseObsConnection( final Connection conn )
    {
        // Do not release connections participating in a transaction
        if ( obs_trans_conn.get() != null )
            return;

        // The close below is reached only while no observations connection is stored.
        // getObsConnection stores every connection it opens, so a connection obtained from it is
        // left open here.
        try
        {
            if ( conn != null )
            {
                conn.close();
            }
        }
        catch ( SQLException e )
        {
            // A close failure is printed to standard output and not rethrown, so a caller in a
            // finally block is not interrupted by it.
            System.out.println( e );
        }
    }


    /**
     *  Close the connection. For connection creation method calls(getObsConnection and
     *  getCalibConnection), the client should always call
     *  releaseCalibConnection() as final step in a try-final block.
     *  If a Calibrations connection is stored then the operation
     *  is ignored and calling releaseCalibConnection
     *  has no effect
     *
     * @param  conn The connection to be closed
     */
    public synchronized void releaseCalibConnection( final Connection conn )
    {
        // Do not release connections participating in a transaction
        if ( calib_trans_conn.get() != null )
            return;
        // The close below is reached only while no calibration connection is stored.
        // getCalibConnection stores every connection it opens, so a connection obtained from it is
        // left open here.
        try
        {
            if ( conn != null )
            {
                conn.close();
            }
        }
        catch ( SQLException e )
        {
            System.out.println( e );
        }
    }


    /**
     *  Close the connection. For connections obtained by getDicConnection,
     *  the client should always call releaseDicConnection().
     *  If a DIC connection is stored then the operation
     *  is ignored and calling releaseDicConnection
     *  has no effect
     *
     * @param  conn The connection to be closed
     */
    public synchronized void releaseDicConnection( final Connection conn )
    {
        // Do not release connections participating in a transaction
        if ( dic_trans_conn.get() != null )
            return;
        // The close below is reached only while no DIC connection is stored. getDicConnection
        // stores every connection it opens, so a connection obtained from it is left open here.
        try
        {
            if ( conn != null )
            {
                conn.close();
            }
        }
        catch ( SQLException e )
        {
            System.out.println( e );
        }
    }


    /**
     *  Opens a transaction on the Observations JDBC connection and disables auto
     *  commit. The transaction can be terminated by invoking {@link
     *  #endObsTransaction(boolean)} with true to commit or false to roll
     *  back
     *
     * @return    The Observations database connections
     * @exception  SQLException If any
     * @exception  JdbcConnectionException If any
     */
    public Connection beginObsTransaction()
        throws SQLException, JdbcConnectionException
    {
        // If a connection is already stored, this returns it, so calling this method twice yields
        // the same connection rather than a second transaction.
        final Connection result = getObsConnection();
        // Auto commit is switched off on this thread's stored connection. Every later call of
        // getObsConnection on this thread works inside this transaction until endObsTransaction
        // runs; other threads keep their own connections.
        result.setAutoCommit( false );
        obs_trans_conn.set( result );
        return result;
    }


    /**
     *  Opens a transaction on the Calibrations JDBC connection and
     *  disables auto commit. The transaction can be terminated by
     *  invoking {@link #endCalibTransaction(boolean)} with true to commit
     *  or false to roll back.
     *
     * @return Calibration database connection
     * @exception  SQLException If any
     * @exception  JdbcConnectionException If any
     */
    public Connection beginCalibTransaction()
        throws SQLException, JdbcConnectionException
    {
        final Connection result = getCalibConnection();
        // Auto commit is switched off on this thread's stored connection. Every later call of
        // getCalibConnection on this thread works inside this transaction until endCalibTransaction
        // runs; other threads keep their own connections.
        result.setAutoCommit( false );
        calib_trans_conn.set( result );
        return result;
    }


    /**
     *  Opens a transaction on the DIC JDBC connection and disables auto commit.
     *  The transaction can be terminated by invoking {@link
     *  #endDicTransaction(boolean)} with true to commit or false to roll
     *  back
     *
     * @return    The Dic database connections
     * @exception  SQLException If any
     * @exception  JdbcConnectionException If any
     */
    public Connection beginDicTransaction()
        throws SQLException, JdbcConnectionException
    {
        final Connection result = getDicConnection();
        // Auto commit is switched off on this thread's stored connection. Every later call of
        // getDicConnection on this thread works inside this transaction until endDicTransaction
        // runs; other threads keep their own connections.
        result.setAutoCommit( false );
        dic_trans_conn.set( result );
        return result;
    }


    /**
     *  Terminate a transaction on the Observations JDBC connection and reset
     *  auto commit option to true.
     *
     * @param  shouldCommit True means commit changes, false roll back
     * @exception  SQLException if there is a database error
     */
    public void endObsTransaction( final boolean shouldCommit )
        throws SQLException
    {
        final Connection conn = obs_trans_conn.get();
        // With no stored connection this returns silently, without a commit or a rollback.
        if ( conn == null )
            return;

        try
        {
            if ( shouldCommit )
                conn.commit();
            else
                conn.rollback();
        }
        finally
        {
            // Auto commit is restored even when commit or rollback throws. If setAutoCommit itself
            // throws here, its exception replaces the one from commit or rollback. The connection
            // stays stored and open afterwards.
            conn.setAutoCommit( true );
        }
    }


    /**
     *  Terminate a transaction on the Calibrations JDBC connection and
     *  reset auto commit option to true.
     *
     * @param  shouldCommit True means commit changes, false means roll back
     * @exception  SQLException If any
     */
    public void endCalibTransaction( final boolean shouldCommit )
        throws SQLException
    {
        final Connection conn = calib_trans_conn.get();
        if ( conn == null )
            return;

        try
        {
            if ( shouldCommit )
                conn.commit();
            else
                conn.rollback();
        }
        finally
        {
            // Auto commit is restored even when commit or rollback throws. If setAutoCommit itself
            // throws here, its exception replaces the one from commit or rollback. The connection
            // stays stored and open afterwards.
            conn.setAutoCommit( true );
        }
    }


    /**
     *  Terminate a transaction on the Dic JDBC connection and reset auto commit
     *  option to true.
     *
     * @param  shouldCommit True means commit changes, false means roll back
     * @exception  SQLException If any
     */
    public void endDicTransaction( final boolean shouldCommit )
        throws SQLException
    {
        final Connection conn = dic_trans_conn.get();
        if ( conn == null )
            return;

        try
        {
            if ( shouldCommit )
                conn.commit();
            else
                conn.rollback();
        }
        finally
        {
            // Auto commit is restored even when commit or rollback throws. If setAutoCommit itself
            // throws here, its exception replaces the one from commit or rollback. The connection
            // stays stored and open afterwards.
            conn.setAutoCommit( true );
        }
    }


    /**
     *  Release resources associated with a JDBC statement
     *
     * @param  stat The JDBC statement
     */
    public void close( final Statement stat )
    {
        try
        {
            if ( stat != null )
            {
                stat.close();
            }
        }
        catch ( SQLException e )
        {
            // A close failure is printed to standard output and not rethrown. A null statement is
            // ignored.
            System.out.println( e );
        }
    }


    /**
     *  Release resources associated with a JDBC result set
     *
     * @param  rset the result set
     */
    public void close( final ResultSet rset )
    {
        try
        {
            if ( rset != null )
            {
                rset.close();
            }
        }
        catch ( SQLException e )
        {
            // A close failure is printed to standard output and not rethrown. A null result set is
            // ignored.
            System.out.println( e );
        }
    }


    /**
     *  Release resources associated with both a JDBC statement and a result set
     *
     * @param  stat the statement
     * @param  rset The result set
     */
    public void close( final Statement stat, final ResultSet rset )
    {
        // The result set is closed before the statement that produced it, in reverse order of
        // creation. Each close runs even if the other fails, since both helpers catch
        // SQLException.
        close( rset );
        close( stat );
    }

    /**
     *  Appends to an UPDATE the WHERE clause that finds the row a bean was last read from or
     *  written to: each column known then keeps the value it had, a null one IS NULL. The
     *  values are bound by {@link #setWhere}.
     *
     * @param  sql The UPDATE statement
     * @param  names The column names
     * @param  values The values of the columns when last read or written, or null if never
     * @param  known Whether each column was known then
     * @exception  SQLException If no column was known, since the update would change every row
     */
    public static void appendWhere( final StringBuffer sql, final String[] names, final Object[] values,
        final boolean[] known )
        throws SQLException
    {
        String separator = " WHERE ";
        for ( int i = 0; values != null && i < names.length; i++ )
        {
            if ( known[i] )
            {
                sql.append( separator ).append( names[i] );
                sql.append( values[i] == null ? " IS NULL" : "=?" );
                separator = " AND ";
            }
        }
        if ( separator.equals( " WHERE " ) )
            throw new SQLException( "The pObject to update is invalid : never read or written !" );
    }


    /**
     *  Binds the values of the WHERE clause written by {@link #appendWhere}.
     *
     * @param  ps The prepared statement
     * @param  index The index of the last parameter bound before the WHERE clause
     * @param  values The values of the columns when last read or written
     * @param  known Whether each column was known then
     * @exception  SQLException If any
     */
    public static void setWhere( final PreparedStatement ps, int index, final Object[] values,
        final boolean[] known )
        throws SQLException
    {
        for ( int i = 0; i < values.length; i++ )
        {
            if ( known[i] && values[i] != null )
                ps.setObject( ++index, values[i] );
        }
    }


    /**
     *  Retrieves an Integer value from a ResultSet. JDBC requires
     *  apparently the use of <i>wasNull</i> to distinguish between null value
     *  and "0". This wrapper enables the abstraction
     *
     * @param  resultSet The resultset
     * @param  columnIndex The column index in the resultset
     * @return The integer value or null
     * @exception  SQLException thrown in case of database errors
     */
    public static Integer getInteger( final ResultSet resultSet, final int columnIndex )
        throws SQLException
    {
        // getInt returns 0 for SQL NULL, so wasNull must be called right after it, before any
        // other column is read. A NULL column gives 0 with wasNull true and yields null, while a
        // stored 0 yields Integer 0.
        final int retval_int = resultSet.getInt( columnIndex );
        final Integer retval;
        if ( resultSet.wasNull() )
            retval = null;
        else
            retval = new Integer( retval_int );

        return retval;
    }


    /**
     *  Sets an Integer value in a Prepared statement. JDBC requires
     *  apparently the use of <i>setNull</i> to insert a null value A null
     *  Integer can could seen as the absence of sensed data
     *
     * @param  ps The prepared statement
     * @param  columnIndex The cloumn index parameter
     * @param  value A nullable integer
     * @exception  SQLException If any
     */
    public static void setInteger( final PreparedStatement ps, final int columnIndex, final Integer value )
        throws SQLException
    {
        // setNull needs an SQL type code. INTEGER is the type that setInt binds in the other
        // branch.
        if ( value == null )
            ps.setNull( columnIndex, java.sql.Types.INTEGER );
        else
            ps.setInt( columnIndex, value.intValue() );
    }


    /**
     *  Retrieves a Float value from a ResultSet. JDBC requires apparently the
     *  use of <i>wasNull</i> to distinguish between null value and "0". This
     *  wrapper enables the abstraction
     *
     * @param  resultSet The resultset
     * @param  columnIndex The column index in the resultset
     * @return The extracted value or null (Float or null)
     * @exception  SQLException If any
     */
    public static Float getFloat( final ResultSet resultSet, final int columnIndex )
        throws SQLException
    {
        // getFloat returns 0 for SQL NULL, so wasNull must be called right after it, before any
        // other column is read. A NULL column yields null, while a stored 0.0 yields Float 0.0.
        final float retval_float = resultSet.getFloat( columnIndex );
        final Float retval;
        if ( resultSet.wasNull() )
            retval = null;
        else
            retval = new Float( retval_float );

        return retval;
    }


    /**
     *  Sets a Float value in a Prepared statement. JDBC requires apparently the
     *  use of <i>setNull</i> to insert a null value A null Float can could
     *  seen as the absence of sensed data
     *
     * @param  ps The prepared statement
     * @param  columnIndex the column index in the prepared statement
     * @param  value A nullable float
     * @exception  SQLException If any
     */
    public static void setFloat( final PreparedStatement ps, final int columnIndex, final Float value )
        throws SQLException
    {
        if ( value == null )
            ps.setNull( columnIndex, java.sql.Types.FLOAT );
        else
            ps.setFloat( columnIndex, value.floatValue() );
    }


    /**
     *  Retrieves a Double value from a ResultSet. JDBC requires apparently the
     *  use of <i>wasNull</i> to distinguish between null value and "0". This
     *  wrapper enables the abstraction
     *
     * @param  resultSet a ResultSet
     * @param  columnIndex The column index in the resultset
     * @return The extracted double value (or null)
     * @exception  SQLException If any
     */
    public static Double getDouble( final ResultSet resultSet, final int columnIndex )
        throws SQLException
    {
        // getDouble returns 0 for SQL NULL, so wasNull must be called right after it, before any
        // other column is read. A NULL column yields null, while a stored 0.0 yields Double 0.0.
        final double retval_double = resultSet.getDouble( columnIndex );
        final Double retval;
        if ( resultSet.wasNull() )
            retval = null;
        else
            retval = new Double( retval_double );

        return retval;
    }


    /**
     *  Sets a Double value in a Prepared statement. JDBC requires apparently the
     *  use of <i>setNull</i> to insert a null value A null Double can could
     *  seen as the absence of sensed data
     *
     * @param  ps The prepared statement
     * @param  columnIndex the column index in the prepared statement
     * @param  value A nullable double
     * @exception  SQLException If any
     */
    public static void setDouble( final PreparedStatement ps, final int columnIndex, final Double value )
        throws SQLException
    {
        // DOUBLE is passed so the null carries the same type as values bound with setDouble.
        if ( value == null )
            ps.setNull( columnIndex, java.sql.Types.DOUBLE );
        else
            ps.setDouble( columnIndex, value.doubleValue() );
    }


    /**
     *  Retrieves a Long value from a ResultSet. JDBC requires apparently the
     *  use of <i>wasNull</i> to distinguish between null value and "0". This
     *  wrapper enables the abstraction
     *
     * @param  resultSet The resultset
     * @param  columnIndex The column index in the resultset
     * @return retrieved value (or null)
     * @exception  SQLException If any
     */
    public static Long getLong( final ResultSet resultSet, final int columnIndex )
        throws SQLException
    {
        // getLong returns 0 for SQL NULL, so wasNull must be called right after it, before any
        // other column is read. A NULL column yields null, while a stored 0 yields Long 0.
        final long retval_long = resultSet.getLong( columnIndex );
        final Long retval;
        if ( resultSet.wasNull() )
            retval = null;
        else
            retval = new Long( retval_long );

        return retval;
    }


    /**
     *  Sets a Long value in a Prepared statement. JDBC requires apparently the
     *  use of <i>setNull</i> to insert a null value A null Long can could seen
     *  as the absence of sensed data
     *
     * @param  ps The prepared statement
     * @param  columnIndex the column index in the prepared statement
     * @param  value A nullable long
     * @exception  SQLException If any
     */
    public static void setLong( final PreparedStatement ps, final int columnIndex, final Long value )
        throws SQLException
    {
        // BIGINT is passed because it is the SQL type that holds a Java long.
        if ( value == null )
            ps.setNull( columnIndex, java.sql.Types.BIGINT );
        else
            ps.setLong( columnIndex, value.longValue() );
    }


    /**
     *  Retrieves a Boolean value from a ResultSet. JDBC requires
     *  apparently the use of <i>wasNull</i> to distinguish between null value
     *  and "0". This wrapper enables the abstraction
     *
     * @param  resultSet The resultset
     * @param  columnIndex The column index in the resultset
     * @return retrieved value (or null)
     * @exception  SQLException If any
     */
    public static Boolean getBoolean( final ResultSet resultSet, final int columnIndex )
        throws SQLException
    {
        // getBoolean returns false for SQL NULL, so wasNull must be called right after it. A NULL
        // column yields null, while a stored false yields Boolean false.
        final boolean retval_boolean = resultSet.getBoolean( columnIndex );
        final Boolean retval;
        if ( resultSet.wasNull() )
            retval = null;
        else
            retval = new Boolean( retval_boolean );

        return retval;
    }


    /**
     *  Sets a Boolean value in a Prepared statement. JDBC requires apparently
     *  the use of <i>setNull</i> to insert a null value A null Boolean can
     *  could seen as the absence of sensed data
     *
     * @param  ps The prepared statement
     * @param  columnIndex the column index in the prepared statement
     * @param  value A nullable boolean
     * @exception  SQLException If any
     */
    public static void setBoolean( final PreparedStatement ps, final int columnIndex, final Boolean value )
        throws SQLException
    {
        // BOOLEAN is passed so the null carries the same type as values bound with setBoolean.
        if ( value == null )
            ps.setNull( columnIndex, java.sql.Types.BOOLEAN );
        else
            ps.setBoolean( columnIndex, value.booleanValue() );
    }
}
