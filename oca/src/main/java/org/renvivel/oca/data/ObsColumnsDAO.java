package org.renvivel.oca.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

public class ObsColumnsDAO {


  /**
   *  field index(0-based) in FIELD_NAMES for the tname field
   */
  public static final int ID_TNAME = 0;

  /**
   *  type of the tname field
   */
  public static final int TYPE_TNAME = Types.VARCHAR;

  /**
   *  name of the tname field
   */
  public static final String NAME_TNAME = "tname";

  /**
   *  field index(0-based) in FIELD_NAMES for the name field
   */
  public static final int ID_NAME = 1;

  /**
   *  type of the name field
   */
  public static final int TYPE_NAME = Types.VARCHAR;

  /**
   *  name of the name field
   */
  public static final String NAME_NAME = "name";

  /**
   *  field index(0-based) in FIELD_NAMES for the type field
   */
  public static final int ID_TYPE = 2;

  /**
   *  type of the type field
   */
  public static final int TYPE_TYPE = Types.VARCHAR;

  /**
   *  name of the type field
   */
  public static final String NAME_TYPE = "type";

  /**
   *  field index(0-based) in FIELD_NAMES for the length field
   */
  public static final int ID_LENGTH = 3;

  /**
   *  type of the length field
   */
  public static final int TYPE_LENGTH = Types.SMALLINT;

  /**
   *  name of the length field
   */
  public static final String NAME_LENGTH = "length";

  /**
   *  field index(0-based) in FIELD_NAMES for the format field
   */
  public static final int ID_FORMAT = 4;

  /**
   *  type of the format field
   */
  public static final int TYPE_FORMAT = Types.VARCHAR;

  /**
   *  name of the format field
   */
  public static final String NAME_FORMAT = "format";

  /**
   *  field index(0-based) in FIELD_NAMES for the keyword field
   */
  public static final int ID_KEYWORD = 5;

  /**
   *  type of the keyword field
   */
  public static final int TYPE_KEYWORD = Types.VARCHAR;

  /**
   *  name of the keyword field
   */
  public static final String NAME_KEYWORD = "keyword";

  /**
   *  table name
   */
  private static final String TABLE_NAME = "obs_columns";

  /**
   *  array of all the field names
   */
  private static final String FIELD_NAMES[] = {
      "obs_columns.tname", "obs_columns.name", "obs_columns.type", 
      "obs_columns.length", "obs_columns.format", "obs_columns.keyword"
  };

  /**
   * List of all the fields in the table for a SELECT clause
   */
 private static final String ALL_FIELDS = "obs_columns.tname,obs_columns.name,obs_columns.type,obs_columns.length,obs_columns.format,obs_columns.keyword";

  private static ObsColumnsDAO singleton = new ObsColumnsDAO();

/**
  * factory method to retrieve the instance from DAO instance is threadsafe singleton
  * @return the instance
  */
  public static synchronized ObsColumnsDAO getInstance() {
    return singleton;
  }


  
  /**
   * use this setter from your DAOFactory to set your specialized DAO
   * @param singleton the instance
   * @warning this setter should be called with care!
   */
  public static synchronized void setInstance( ObsColumnsDAO singleton ) {
    ObsColumnsDAO.singleton = singleton;
  }

  /**
   * factory method creating a new entity object
   * @return  the newly created object
   */
  public MetaColumn createObsColumnsBean() {
    return new MetaColumn();
  }

 
  /**
   *  Loads all rows of the table as beans. If no row is available an empty
   *  array will be returned.
   * @return the loaded objects
   * @throws  SQLException on SQL problems
   */
  public MetaColumn[] loadAll() throws SQLException,JdbcConnectionException{
     Connection conn = null;
    PreparedStatement stmt = null;
    try {
      conn = getConnection();
      stmt = conn.prepareStatement("SELECT "+ALL_FIELDS+" FROM "+	TABLE_NAME,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      return loadByPreparedStatement(stmt);
    
    } finally {
      getManager().close(stmt);
      freeConnection(conn);
    }
  }

 
  /**
   *  Executes a user provided query and returns all the values of the row(s) as beans.
   *  @param where to load the row(s) on
   *  @return the result as a collection
   *  @throws  SQLException on SQL problems
   */
  public MetaColumn[] loadByWhere( String where )
      throws SQLException,JdbcConnectionException{
    return loadByWhere( where, null );
  }

  /**
   *  Executes a user provided query and returns all the values of the row(s) as beans.
   *  @param where to load the row(s) on
   *  @return the result as a collection
   *  @throws  SQLException on SQL problems
   */
  public MetaColumn[] loadByWhere( String where, int[] fields )
      throws SQLException,JdbcConnectionException{
    ArrayList beanList = null;
    String SQL = null;

    if( fields == null ) {
      SQL = "select "+ALL_FIELDS+" from "+TABLE_NAME+" "+where;
    } else {
      StringBuffer sb = new StringBuffer( 128 );
      sb.append( "select " );
      for( int i = 0; i < fields.length; i++ ) {
        if( i != 0 )
          sb.append( "," );
        sb.append( FIELD_NAMES[fields[i]] );
      }
      sb.append( " from "+TABLE_NAME+" " );
      sb.append( where );
      SQL = sb.toString();
      sb = null;
    }

    Connection conn = null;
    Statement stmt = null;
    ResultSet res = null;
    try {
      conn = getConnection();
      stmt = conn.createStatement();
      res = stmt.executeQuery( SQL );
      beanList = new ArrayList();
      while( res.next() ) {
        if( fields == null ) {
          beanList.add( decodeRow( res ) );
        } else {
          beanList.add( decodeRow( res, fields ) );
        }
      }
      return (MetaColumn[])beanList.toArray( new MetaColumn[0] );
    } finally {
      if( beanList != null )
        beanList.clear();
      beanList = null;
      getManager().close( stmt, res );
      freeConnection( conn );
    }
                                                                               
   }

  /**
   * removes all rows
   * @return number of deleted rows
   * @throws  SQLException on SQL or mapping problems
   */
  public int deleteAll() throws SQLException,JdbcConnectionException {
    return deleteByWhere( "" );
  }

  /**
   * remove all rows where the condition it true
   * @return number of deleted rows
   * @throws  SQLException on SQL or mapping problems
   */
  public int deleteByWhere( String where )
      throws SQLException,JdbcConnectionException{
    Connection conn = null;
    PreparedStatement stmt = null;
    try {
      conn = getConnection();
      stmt = conn.prepareStatement( "DELETE FROM "+TABLE_NAME+" "+where );
      return stmt.executeUpdate();
     } finally {
      getManager().close( stmt );
      freeConnection( conn );
    }
                                
  }


 
  /**
   *  Stores the modified entity object into database: new objects are inserted,
   *  otherwise the modified fields are updated.
   * @return the saved bean
   * @throws  SQLException on SQL or mapping problems
   */
  public MetaColumn save( MetaColumn obj )
      throws SQLException,JdbcConnectionException{

      Connection conn = null;
      PreparedStatement stmt = null;
      StringBuffer SQL = null;
      try {
        conn = getConnection();
        int modCount = 0;
        if( obj.isNew() ) {
          beforeInsert( obj );
          SQL = new StringBuffer( "INSERT into "+TABLE_NAME+" (" );
          if( obj.isTnameModified() ) {
            if( modCount > 0 )
              SQL.append( "," );
            SQL.append( "tname" );
            modCount++;
          }
          if( obj.isNameModified() ) {
            if( modCount > 0 )
              SQL.append( "," );
            SQL.append( "name" );
            modCount++;
          }
          if( obj.isTypeModified() ) {
            if( modCount > 0 )
              SQL.append( "," );
            SQL.append( "type" );
            modCount++;
          }
          if( obj.isLengthModified() ) {
            if( modCount > 0 )
              SQL.append( "," );
            SQL.append( "length" );
            modCount++;
          }
          if( obj.isFormatModified() ) {
            if( modCount > 0 )
              SQL.append( "," );
            SQL.append( "format" );
            modCount++;
          }
          if( obj.isKeywordModified() ) {
            if( modCount > 0 )
              SQL.append( "," );
            SQL.append( "keyword" );
            modCount++;
          }
          SQL.append( ") values (" );
          if( modCount > 0 ) {
            SQL.append( "?" );
            for( int i = 1; i < modCount; i++ ) {
              SQL.append( ",?" );
            }
          }
          SQL.append( ")" );
          stmt = conn.prepareStatement( SQL.toString() );
          int fieldCount = 0;
          if( obj.isTnameModified() ) {
            stmt.setString( ++fieldCount, obj.getTname() );
          }
          if( obj.isNameModified() ) {
            stmt.setString( ++fieldCount, obj.getName() );
          }
          if( obj.isTypeModified() ) {
            stmt.setString( ++fieldCount, obj.getType() );
          }
          if( obj.isLengthModified() ) {
            DbConnManager.setInteger( stmt, ++fieldCount, obj.getLength() );
          }
          if( obj.isFormatModified() ) {
            stmt.setString( ++fieldCount, obj.getFormat() );
          }
          if( obj.isKeywordModified() ) {
            stmt.setString( ++fieldCount, obj.getKeyword() );
          }

          stmt.executeUpdate();
          obj.isNew( false );
          obj.resetIsModified();
          afterInsert( obj );
          return obj;
        }

        // it was an update for an entity
        beforeUpdate( obj );
        SQL = new StringBuffer( "UPDATE "+TABLE_NAME+" SET " );

        modCount = 0;

        if( obj.isTnameModified() ) {
          if( modCount != 0 )
            SQL.append( "," );
          else
            modCount = 1;
          SQL.append( "tname" ).append( "=?" );
        }
        if( obj.isNameModified() ) {
          if( modCount != 0 )
            SQL.append( "," );
          else
            modCount = 1;
          SQL.append( "name" ).append( "=?" );
        }
        if( obj.isTypeModified() ) {
          if( modCount != 0 )
            SQL.append( "," );
          else
            modCount = 1;
          SQL.append( "type" ).append( "=?" );
        }
        if( obj.isLengthModified() ) {
          if( modCount != 0 )
            SQL.append( "," );
          else
            modCount = 1;
          SQL.append( "length" ).append( "=?" );
        }
        if( obj.isFormatModified() ) {
          if( modCount != 0 )
            SQL.append( "," );
          else
            modCount = 1;
          SQL.append( "format" ).append( "=?" );
        }
        if( obj.isKeywordModified() ) {
          if( modCount != 0 )
            SQL.append( "," );
          else
            modCount = 1;
          SQL.append( "keyword" ).append( "=?" );
        }
        // the row is found by the values it held when the bean was last read or written
        DbConnManager.appendWhere( SQL, FIELD_NAMES, obj.storedValues, obj.storedKnown );

        stmt = conn.prepareStatement( SQL.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
        int fieldCount = 0;
  
  if( obj.isTnameModified() ) {
    stmt.setString( ++fieldCount, obj.getTname() );
  }
  if( obj.isNameModified() ) {
    stmt.setString( ++fieldCount, obj.getName() );
  }
  if( obj.isTypeModified() ) {
    stmt.setString( ++fieldCount, obj.getType() );
  }
  if( obj.isLengthModified() ) {
    DbConnManager.setInteger( stmt, ++fieldCount, obj.getLength() );
  }
  if( obj.isFormatModified() ) {
    stmt.setString( ++fieldCount, obj.getFormat() );
  }
  if( obj.isKeywordModified() ) {
    stmt.setString( ++fieldCount, obj.getKeyword() );
  }

  DbConnManager.setWhere( stmt, fieldCount, obj.storedValues, obj.storedKnown );

        //return obj if nothing was changed
        if( fieldCount == 0 )
          return obj;

        stmt.executeUpdate();
        obj.resetIsModified();
        afterUpdate( obj );
        return obj;
     } finally {
        getManager().close( stmt );
        freeConnection( conn );
      }
                                
  }

  /**
   *  stores several modified entity objects into database.
   * @throws  SQLException on SQL or mapping problems
   */
  public MetaColumn[] save( MetaColumn[] obj )
      throws SQLException,JdbcConnectionException{
    for( int i = 0; i < obj.length; i++ )
      save( obj[i] );
    return obj;
  }

  /**
   * Returns the unique instance matching the example.
   * @return the loaded entity object or null if nothing found
   * @throws SQLException if more than one instance has been found
   */
  public MetaColumn loadUniqueUsingTemplate( MetaColumn obj )
      throws SQLException,JdbcConnectionException{
    MetaColumn ret[] = loadUsingTemplate( obj );

    if( ret.length == 0 )
      return null;

    if( ret.length > 1 )
      throw new SQLException( "More than one element !!" );

    return ret[0];
  }

  /**
   * load all instances matching the template.
   * @return the loaded entity objects
   * @throws SQLException if no field of the template is modified
   */
  public MetaColumn[] loadUsingTemplate( MetaColumn obj )
      throws SQLException,JdbcConnectionException{
    Connection conn = null;
    PreparedStatement stmt = null;
    int fieldCount = 0;
    StringBuffer sb = new StringBuffer( "" );

    StringBuffer SQL = new StringBuffer(
        "SELECT "+ALL_FIELDS+" from "+TABLE_NAME+" WHERE " );
    StringBuffer sb_where = new StringBuffer( "" );
    try {
      if( obj.isTnameModified() ) {
        fieldCount++;
        sb_where.append( (sb_where.length() == 0 ? " " : " AND " )  ).append( "tname= ?" );
      }
      if( obj.isNameModified() ) {
        fieldCount++;
        sb_where.append( (sb_where.length() == 0 ? " " : " AND " )  ).append( "name= ?" );
      }
      if( obj.isTypeModified() ) {
        fieldCount++;
        sb_where.append( (sb_where.length() == 0 ? " " : " AND " )  ).append( "type= ?" );
      }
      if( obj.isLengthModified() ) {
        fieldCount++;
        sb_where.append( (sb_where.length() == 0 ? " " : " AND " )  ).append( "length= ?" );
      }
      if( obj.isFormatModified() ) {
        fieldCount++;
        sb_where.append( (sb_where.length() == 0 ? " " : " AND " )  ).append( "format= ?" );
      }
      if( obj.isKeywordModified() ) {
        fieldCount++;
        sb_where.append( (sb_where.length() == 0 ? " " : " AND " )  ).append( "keyword= ?" );
      }

      if( fieldCount == 0 )
        throw new SQLException( "The pObject to look for is invalid : not initialized !" );

      SQL.append( sb_where );

      conn = getConnection();
      stmt = conn.prepareStatement( SQL.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );

      fieldCount = 0;
      if( obj.isTnameModified() ) {
        stmt.setString( ++fieldCount, obj.getTname() );
      }
      if( obj.isNameModified() ) {
        stmt.setString( ++fieldCount, obj.getName() );
      }
      if( obj.isTypeModified() ) {
        stmt.setString( ++fieldCount, obj.getType() );
      }
      if( obj.isLengthModified() ) {
        DbConnManager.setInteger( stmt, ++fieldCount, obj.getLength() );
      }
      if( obj.isFormatModified() ) {
        stmt.setString( ++fieldCount, obj.getFormat() );
      }
      if( obj.isKeywordModified() ) {
        stmt.setString( ++fieldCount, obj.getKeyword() );
      }

      ResultSet result = stmt.executeQuery();
      return loadByPreparedStatement( stmt );
                                        
    } finally {
      getManager().close( stmt );
      freeConnection( conn );
    }
  }

  public int deleteUsingTemplate( MetaColumn obj )
      throws SQLException,JdbcConnectionException{
    Connection conn = null;
    PreparedStatement stmt = null;
    StringBuffer SQL = null;
    try {
      SQL = new StringBuffer( "DELETE FROM "+TABLE_NAME+" WHERE " );

      int fieldCount = 0;

      if( obj.isTnameInitialized() ) {
        if( fieldCount > 0 )
          SQL.append( " AND " );
        SQL.append( "tname" ).append( "=?" );
        fieldCount++;
      }
      if( obj.isNameInitialized() ) {
        if( fieldCount > 0 )
          SQL.append( " AND " );
        SQL.append( "name" ).append( "=?" );
        fieldCount++;
      }
      if( obj.isTypeInitialized() ) {
        if( fieldCount > 0 )
          SQL.append( " AND " );
        SQL.append( "type" ).append( "=?" );
        fieldCount++;
      }
      if( obj.isLengthInitialized() ) {
        if( fieldCount > 0 )
          SQL.append( " AND " );
        SQL.append( "length" ).append( "=?" );
        fieldCount++;
      }
      if( obj.isFormatInitialized() ) {
        if( fieldCount > 0 )
          SQL.append( " AND " );
        SQL.append( "format" ).append( "=?" );
        fieldCount++;
      }
      if( obj.isKeywordInitialized() ) {
        if( fieldCount > 0 )
          SQL.append( " AND " );
        SQL.append( "keyword" ).append( "=?" );
        fieldCount++;
      }

      if( fieldCount == 0 )
        throw new SQLException( "The pObject to delete is invalid : not initialized !" );
      conn = getConnection();
      stmt = conn.prepareStatement( SQL.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );

      fieldCount = 0;
      if( obj.isTnameInitialized() ) {
        stmt.setString( ++fieldCount, obj.getTname() );
      }
      if( obj.isNameInitialized() ) {
        stmt.setString( ++fieldCount, obj.getName() );
      }
      if( obj.isTypeInitialized() ) {
        stmt.setString( ++fieldCount, obj.getType() );
      }
      if( obj.isLengthInitialized() ) {
        DbConnManager.setInteger( stmt, ++fieldCount, obj.getLength() );
      }
      if( obj.isFormatInitialized() ) {
        stmt.setString( ++fieldCount, obj.getFormat() );
      }
      if( obj.isKeywordInitialized() ) {
        stmt.setString( ++fieldCount, obj.getKeyword() );
      }

      return stmt.executeUpdate();
    } finally {
      getManager().close( stmt );
      freeConnection( conn );
    }
  }

  
  /**
   * returns the number of all entity objects.
   * @throws SQLException on error
   * @return the result
   */
  public int countAll()
      throws SQLException,JdbcConnectionException {
    return countWhere( "" );
  }

  /**
   * returns the number of entity objects matching the where statement.
   * @throws SQLException on error
   * @return the result
   */
  public int countWhere( String where )
      throws SQLException,JdbcConnectionException {
    String SQL = "select count(*) as MCOUNT from "
        +TABLE_NAME+" "+where;
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    try {
      int retValue = -1;
      conn = getConnection();
      stmt = conn.createStatement();
      rs = stmt.executeQuery( SQL );
      if( rs.next() ) {
        retValue = rs.getInt( "MCOUNT" );
      }
      if( retValue != -1 )
        return retValue;
    } finally {
      getManager().close( stmt, rs );
      freeConnection( conn );
    }
    throw new SQLException( "Error in countWhere" );
  }

  int countByPreparedStatement( PreparedStatement stmt )
      throws SQLException {
    ResultSet rs = null;
    try {
      int retValue = -1;
      rs = stmt.executeQuery();
      if( rs.next() ) {
        retValue = rs.getInt( "MCOUNT" );
      }
      if( retValue != -1 )
        return retValue;
    } finally {
      getManager().close( rs );
    }
    throw new SQLException( "Error in countByPreparedStatement" );
  }

  /**
   * count entity objects matching the template
   * @throws SQLException on error or if no field of the template is modified
   * @return the result
   */
  public int countUsingTemplate( MetaColumn obj )
      throws SQLException,JdbcConnectionException{
    int fieldCount = 0;
    StringBuffer sb = new StringBuffer( "" );

    Connection conn = null;
    PreparedStatement stmt = null;
    int retValue = -1;
    ResultSet rs = null;
    try {
      StringBuffer SQL = new StringBuffer(
          "SELECT count(*) as MCOUNT  from "+TABLE_NAME+" WHERE " );
      StringBuffer sb_where = new StringBuffer( "" );

      if( obj.isTnameModified() ) {
        fieldCount++;
        sb_where.append( (sb_where.length() == 0 ? " " : " AND " )  ).append( "tname= ?" );
      }
      if( obj.isNameModified() ) {
        fieldCount++;
        sb_where.append( (sb_where.length() == 0 ? " " : " AND " )  ).append( "name= ?" );
      }
      if( obj.isTypeModified() ) {
        fieldCount++;
        sb_where.append( (sb_where.length() == 0 ? " " : " AND " )  ).append( "type= ?" );
      }
      if( obj.isLengthModified() ) {
        fieldCount++;
        sb_where.append( (sb_where.length() == 0 ? " " : " AND " )  ).append( "length= ?" );
      }
      if( obj.isFormatModified() ) {
        fieldCount++;
        sb_where.append( (sb_where.length() == 0 ? " " : " AND " )  ).append( "format= ?" );
      }
      if( obj.isKeywordModified() ) {
        fieldCount++;
        sb_where.append( (sb_where.length() == 0 ? " " : " AND " )  ).append( "keyword= ?" );
      }

      if( fieldCount == 0 )
        throw new SQLException( "The pObject to look is unvalid : not initialized !" );

      SQL.append( sb_where );

      conn = getConnection();
      stmt = conn.prepareStatement( SQL.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );

      fieldCount = 0;
      if( obj.isTnameModified() ) {
        stmt.setString( ++fieldCount, obj.getTname() );
      }
      if( obj.isNameModified() ) {
        stmt.setString( ++fieldCount, obj.getName() );
      }
      if( obj.isTypeModified() ) {
        stmt.setString( ++fieldCount, obj.getType() );
      }
      if( obj.isLengthModified() ) {
        DbConnManager.setInteger( stmt, ++fieldCount, obj.getLength() );
      }
      if( obj.isFormatModified() ) {
        stmt.setString( ++fieldCount, obj.getFormat() );
      }
      if( obj.isKeywordModified() ) {
        stmt.setString( ++fieldCount, obj.getKeyword() );
      }

      return countByPreparedStatement( stmt );
                                                
    } finally {
      getManager().close( stmt );
      freeConnection( conn );
    }
  }

  /**
   *  reads values as bean from current row of the ResultSet
   * @return the new loaded bean
   */
  public MetaColumn decodeRow( ResultSet rs )
      throws SQLException {
    MetaColumn obj = createObsColumnsBean();

      obj.setTname( rs.getString( ID_TNAME + 1 ) );
      obj.setName( rs.getString( ID_NAME + 1 ) );
      obj.setType( rs.getString( ID_TYPE + 1 ) );
      obj.setLength( DbConnManager.getInteger( rs, ID_LENGTH + 1 ) );
      obj.setFormat( rs.getString( ID_FORMAT + 1 ) );
      obj.setKeyword( rs.getString( ID_KEYWORD + 1 ) );

    obj.isNew( false );
    obj.resetIsModified();
    return obj;
  }

  public MetaColumn decodeRow( ResultSet rs, int[] field_index )
      throws SQLException {
    MetaColumn obj = createObsColumnsBean();
    int fieldCount = 0;

    for( int i = 0; i < field_index.length; i++ ) {
      switch( field_index[i] ) {
        case ID_TNAME:
          obj.setTname( rs.getString( ++fieldCount ) );
          break;
        case ID_NAME:
          obj.setName( rs.getString( ++fieldCount ) );
          break;
        case ID_TYPE:
          obj.setType( rs.getString( ++fieldCount ) );
          break;
        case ID_LENGTH:
          obj.setLength( DbConnManager.getInteger( rs, ++fieldCount ) );
          break;
        case ID_FORMAT:
          obj.setFormat( rs.getString( ++fieldCount ) );
          break;
        case ID_KEYWORD:
          obj.setKeyword( rs.getString( ++fieldCount ) );
          break;
      }
    }

    obj.isNew( false );
    obj.resetIsModified();
    return obj;
  }

  /**
   *  Loads a collection of beans based on a prepared statement. The <em>SELECT</em> clause has to
   *  contain all fields in the <em>right order</em>.
   * @return the new loaded beans as collection
   */
  public MetaColumn[] loadByPreparedStatement( PreparedStatement stmt )
      throws SQLException {
    return loadByPreparedStatement( stmt, null );
  }

  /**
   *  Loads a collection of beans based on a prepared statement. The <em>SELECT</em> clause has to
   *  contain all fields in the <em>right order</em>.
   * @return the new loaded beans as collection
   */
  public MetaColumn[] loadByPreparedStatement( PreparedStatement stmt, int[] fields )
      throws SQLException {
    ResultSet rs = null;
    ArrayList beanList = null;
    try {
      rs = stmt.executeQuery();
      beanList = new ArrayList();
      while( rs.next() ) {
        if( fields == null ) {
          beanList.add( decodeRow( rs ) );
        } else {
          beanList.add( decodeRow( rs, fields ) );
        }
      }
      return (MetaColumn[])beanList.toArray( new MetaColumn[0] );
    } finally {
      if( beanList != null )
        beanList.clear();
      beanList = null;
      getManager().close( rs );
    }

  }

  //
  //  Internal use
  //

  private ObsColumnsListener listener = null;

  
  public void registerListener( ObsColumnsListener listener ) {
    this.listener = listener;
  }

 
  void beforeInsert( MetaColumn obj )
      throws SQLException {
    if( listener != null )
      listener.beforeInsert( obj );
  }

  void afterInsert( MetaColumn obj )
      throws SQLException {
    if( listener != null )
      listener.afterInsert( obj );
  }

  void beforeUpdate( MetaColumn obj )
      throws SQLException {
    if( listener != null )
      listener.beforeUpdate( obj );
  }

  void afterUpdate( MetaColumn obj )
      throws SQLException {
    if( listener != null )
      listener.afterUpdate( obj );
  }

 

  /**
   *  Factory method to get access to static DB methods
   * @return the DB access
   */
  DbConnManager getManager() {
    return DbConnManager.getInstance();
  }

  /**
   *  Releases a connection; does nothing.
   */
  void freeConnection( Connection conn ) {
  }

  /**
   *   factory method creating a database connection from the connectionManager
   * @throws SQLException on database errors
   * @return the new connection
   */
  Connection getConnection()
      throws SQLException,JdbcConnectionException {
    return getManager().getObsConnection();
  }

}
