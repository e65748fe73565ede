package org.renvivel.oca.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * This class is responsible for mapping the database table did_parameters to
 * the DidParameter class.
 */
public class DidParametersDAO {

  private static Logger logger = Logger.getLogger(DidParametersDAO.class);

  /** Integer identifier for the column CODE : code */
  public final static int ID_CODE = 0;
  /** Type of the column CODE : 2 */
  public final static int TYPE_CODE = java.sql.Types.NUMERIC;
  /** Name of the column CODE : code */
  public final static String NAME_CODE = "code";
  /** Integer identifier for the column PARAMETER : parameter */
  public final static int ID_PARAMETER = 1;
  /** Type of the column PARAMETER : 12 */
  public final static int TYPE_PARAMETER = java.sql.Types.VARCHAR;
  /** Name of the column PARAMETER : parameter */
  public final static String NAME_PARAMETER = "parameter";
  /** Integer identifier for the column ZCLASS : zclass */
  public final static int ID_ZCLASS = 2;
  /** Type of the column ZCLASS : 12 */
  public final static int TYPE_ZCLASS = java.sql.Types.VARCHAR;
  /** Name of the column ZCLASS : zclass */
  public final static String NAME_ZCLASS = "zclass";
  /** Integer identifier for the column CONTEXT : context */
  public final static int ID_CONTEXT = 3;
  /** Type of the column CONTEXT : 12 */
  public final static int TYPE_CONTEXT = java.sql.Types.VARCHAR;
  /** Name of the column CONTEXT : context */
  public final static String NAME_CONTEXT = "context";
  /** Integer identifier for the column TYPE : type */
  public final static int ID_TYPE = 4;
  /** Type of the column TYPE : 12 */
  public final static int TYPE_TYPE = java.sql.Types.VARCHAR;
  /** Name of the column TYPE : type */
  public final static String NAME_TYPE = "type";
  /** Integer identifier for the column FORMAT : format */
  public final static int ID_FORMAT = 5;
  /** Type of the column FORMAT : 12 */
  public final static int TYPE_FORMAT = java.sql.Types.VARCHAR;
  /** Name of the column FORMAT : format */
  public final static String NAME_FORMAT = "format";
  /** Integer identifier for the column UNIT : unit */
  public final static int ID_UNIT = 6;
  /** Type of the column UNIT : 12 */
  public final static int TYPE_UNIT = java.sql.Types.VARCHAR;
  /** Name of the column UNIT : unit */
  public final static String NAME_UNIT = "unit";
  /** Integer identifier for the column COMMENT : comment */
  public final static int ID_COMMENT = 7;
  /** Type of the column COMMENT : 12 */
  public final static int TYPE_COMMENT = java.sql.Types.VARCHAR;
  /** Name of the column COMMENT : comment */
  public final static String NAME_COMMENT = "comment";
  /** Integer identifier for the column DESCRIPTION : description */
  public final static int ID_DESCRIPTION = 8;
  /** Type of the column DESCRIPTION : -1 */
  public final static int TYPE_DESCRIPTION = java.sql.Types.LONGVARCHAR;
  /** Name of the column DESCRIPTION : description */
  public final static String NAME_DESCRIPTION = "description";
  /** Integer identifier for the column RANGE : range */
  public final static int ID_RANGE = 9;
  /** Type of the column RANGE : 12 */
  public final static int TYPE_RANGE = java.sql.Types.VARCHAR;
  /** Name of the column RANGE : range */
  public final static String NAME_RANGE = "range";
  /** Integer identifier for the column DEFAULT_VALUE : default_value */
  public final static int ID_DEFAULT_VALUE = 10;
  /** Type of the column DEFAULT_VALUE : 12 */
  public final static int TYPE_DEFAULT_VALUE = java.sql.Types.VARCHAR;
  /** Name of the column DEFAULT_VALUE : default_value */
  public final static String NAME_DEFAULT_VALUE = "default_value";
  /** Integer identifier for the column MANDATORY : mandatory */
  public final static int ID_MANDATORY = 11;
  /** Type of the column MANDATORY : -6 */
  public final static int TYPE_MANDATORY = java.sql.Types.TINYINT;
  /** Name of the column MANDATORY : mandatory */
  public final static String NAME_MANDATORY = "mandatory";
  /** Integer identifier for the column ZPROTECTED : zprotected */
  public final static int ID_ZPROTECTED = 12;
  /** Type of the column ZPROTECTED : -6 */
  public final static int TYPE_ZPROTECTED = java.sql.Types.TINYINT;
  /** Name of the column ZPROTECTED : zprotected */
  public final static String NAME_ZPROTECTED = "zprotected";

  private static final String TABLE_NAME = "did_parameters";

  /**
   * Array index equals the matching ID_ constant. loadByWhere picks column names by ID from this
   * array, and decodeRow(rs, identifiers) switches on the same numbers, so reordering either one
   * breaks partial loads.
   */
  private static final String[] FIELD_NAMES = { "did_parameters.code",
      "did_parameters.parameter", "did_parameters.zclass",
      "did_parameters.context", "did_parameters.type", "did_parameters.format",
      "did_parameters.unit", "did_parameters.comment",
      "did_parameters.description", "did_parameters.range",
      "did_parameters.default_value", "did_parameters.mandatory",
      "did_parameters.zprotected" };
  /**
   * Lists the same thirteen columns in the same order as FIELD_NAMES and the positions read by
   * decodeRow(rs).
   */
  private final static String ALL_FIELDS = "did_parameters.code,did_parameters.parameter,did_parameters.zclass,did_parameters.context,did_parameters.type,did_parameters.format,did_parameters.unit,did_parameters.comment,did_parameters.description,did_parameters.range,did_parameters.default_value,did_parameters.mandatory,did_parameters.zprotected";

  /**
   * Created eagerly at class load, so getInstance never returns null unless setInstance is given
   * null.
   */
  private static DidParametersDAO singleton = new DidParametersDAO();

  /**
   * Get the unique instance for this class.
   *
   * @return this class instance.
   */
  public synchronized static DidParametersDAO getInstance() {
    // Synchronized with setInstance, so a caller always sees the latest instance set.
    return singleton;
  }

  /**
   * Set the unique instance for this class.
   *
   * @param dao
   *          the DAO instance to set
   */
  public synchronized static void setInstance(DidParametersDAO dao) {
    // Replaces the instance returned to every later getInstance caller, for example a subclass
    // that overrides getConnection.
    singleton = dao;
  }

  /**
   * Create a bean to map the DB table did_parameters.
   *
   * @return DidParametersBean
   */
  public DidParameter createDidParametersBean() {
    // Every decoded row starts from this factory, so a subclass can return a specialised bean.
    return new DidParameter();
  }

  /**
   * Load all the entries from the DB. Use with care, because the whole table
   * can be loaded in memory
   *
   * @return a DidParametersBean[] array
   * @exception java.sql.SQLException
   * @exception JdbcConnectionException
   */
  public DidParameter[] loadAll() throws SQLException,
      JdbcConnectionException {

    Connection conn = null;
    PreparedStatement ps = null;

    try {
      // The connection is taken inside the try block, so the finally block also runs if
      // getConnection throws, with ps still null.
      conn = getConnection();
      ps = conn.prepareStatement(
          "SELECT did_parameters.code,did_parameters.parameter,did_parameters.zclass,did_parameters.context,did_parameters.type,did_parameters.format,did_parameters.unit,did_parameters.comment,did_parameters.description,did_parameters.range,did_parameters.default_value,did_parameters.mandatory,did_parameters.zprotected FROM did_parameters",
          ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      return loadByPreparedStatement(ps);
    }
    finally {
            // Runs on both success and exception, so the statement is closed even when the query
            // throws.
            getManager().close(ps); 
      freeConnection(conn);
    }
  }

  /**
   * Load all the entries matching the given where clause.
   *
   * @param whereSql
   *          the sql after the WHERE
   * @exception java.sql.SQLException
   * @exception JdbcConnectionException
   * @return the list of all loaded beans.
   */
  public DidParameter[] loadByWhere(String whereSql) throws SQLException,
      JdbcConnectionException {
    // A null identifiers array means every column, read at fixed positions by decodeRow(rs).
    return loadByWhere(whereSql, null);
  }

  /**
   * Load all the entries matching the given where clause.
   *
   * @param whereSql
   *          the sql after the WHERE
   * @param identifiers
   *          select only the needed fiels.
   * @exception java.sql.SQLException
   * @exception JdbcConnectionException
   * @return the list of all loaded beans.
   */
  public DidParameter[] loadByWhere(String whereSql, int[] identifiers)
      throws SQLException, JdbcConnectionException {
    String query = null;

    if (identifiers == null) {
      // whereSql is appended verbatim after the table name, so it must start with WHERE (or ORDER
      // BY and so on) or be empty. The same holds for deleteByWhere and countWhere.
      query = "select * from did_parameters " + whereSql;
    }
    else {
      StringBuffer sb = new StringBuffer(128);
      sb.append("select ");
      for (int i = 0; i < identifiers.length; i++) {
        if (i != 0) {
          sb.append(",");
        }
        // Each identifier is an index into FIELD_NAMES and must be one of the ID_ constants
        // (0..12). Any other value throws ArrayIndexOutOfBoundsException before a connection is
        // opened.
        sb.append(FIELD_NAMES[identifiers[i]]);
      }
      sb.append(" from did_parameters ");
      sb.append(whereSql);
      query = sb.toString();
    }

    Connection conn = null;
    Statement statement = null;
    ResultSet rs = null;
    ArrayList list = null;
    // Logs the full SQL text, including whereSql, at debug level.
    logger.debug(query);
    try {
      conn = getConnection();
      statement = conn.createStatement();
      rs = statement.executeQuery(query);
      list = new ArrayList();
      while (rs.next()) {
        if (identifiers == null) {
          list.add(decodeRow(rs));
        }
        else {
          list.add(decodeRow(rs, identifiers));
        }
      }
      // toArray into a zero-length array allocates a new array. Clearing the list in the finally
      // block therefore leaves the returned beans untouched.
      return (DidParameter[]) list
          .toArray(new DidParameter[0]);
    }
    finally {
      if (list != null) {
        list.clear();
      }
            // Statement and result set are closed together before the connection is handed back.
            getManager().close(statement, rs); 
      freeConnection(conn);
    }
  }

  /**
   * Delete all the rows from the DB. Use with extreme care. Use a prepared
   * statement.
   *
   * @exception SQLException
   * @exception JdbcConnectionException
   */
  public int deleteAll() throws SQLException, JdbcConnectionException {
    // An empty clause makes the statement "DELETE FROM did_parameters ", which removes every row.
    // The return value is the number of rows deleted.
    return deleteByWhere("");
  }

  /**
   * Deletes from DB all entries starting from 'where' . Use with care (Delete
   * several rows at once)
   *
   * @exception java.sql.SQLException
   * @exception JdbcConnectionException
   */
  public int deleteByWhere(String whereSql) throws SQLException,
      JdbcConnectionException {
    Connection conn = null;
    PreparedStatement ps = null;

    try {
      conn = getConnection();
      // whereSql is concatenated into the statement text, so it must supply its own WHERE keyword.
      ps = conn.prepareStatement("DELETE FROM did_parameters " + whereSql);
      return ps.executeUpdate();
    }
    finally {
            getManager().close(ps); 
      freeConnection(conn);
    }
  }

  /**
   * Save in database the changed and not saved in database fields of the given
   * bean.
   *
   * @param bean
   *          the bean to insert (if not existing in database) or update (if
   *          changed).
   * @exception java.sql.SQLException
   * @exception JdbcConnectionException
   * @return the bean.
   */
  public DidParameter save(DidParameter bean)
      throws SQLException, JdbcConnectionException {
    Connection conn = null;
    PreparedStatement ps = null;

    try {
      conn = getConnection();
      // The isNew flag alone chooses between INSERT and UPDATE. Beans from decodeRow or a
      // successful insert have it cleared.
      if (bean.isNew()) {
        // Will inform the listener
        beforeInsert(bean);

        // initialisation
        int nf = 0;
        StringBuffer sb1 = new StringBuffer(
            "INSERT into did_parameters (");

        /** insert query for table did_parameters **/
        if (bean.isCodeModified()) {
          if (nf > 0) {
            sb1.append(",");
          }
          sb1.append("code");
          nf++;
        }

        if (bean.isParameterModified()) {
          if (nf > 0) {
            sb1.append(",");
          }
          sb1.append("parameter");
          nf++;
        }

        if (bean.isZclassModified()) {
          if (nf > 0) {
            sb1.append(",");
          }
          sb1.append("zclass");
          nf++;
        }

        if (bean.isContextModified()) {
          if (nf > 0) {
            sb1.append(",");
          }
          sb1.append("context");
          nf++;
        }

        if (bean.isTypeModified()) {
          if (nf > 0) {
            sb1.append(",");
          }
          sb1.append("type");
          nf++;
        }

        if (bean.isFormatModified()) {
          if (nf > 0) {
            sb1.append(",");
          }
          sb1.append("format");
          nf++;
        }

        if (bean.isUnitModified()) {
          if (nf > 0) {
            sb1.append(",");
          }
          sb1.append("unit");
          nf++;
        }

        if (bean.isCommentModified()) {
          if (nf > 0) {
            sb1.append(",");
          }
          sb1.append("comment");
          nf++;
        }

        if (bean.isDescriptionModified()) {
          if (nf > 0) {
            sb1.append(",");
          }
          sb1.append("description");
          nf++;
        }

        if (bean.isRangeModified()) {
          if (nf > 0) {
            sb1.append(",");
          }
          sb1.append("range");
          nf++;
        }

        if (bean.isDefaultValueModified()) {
          if (nf > 0) {
            sb1.append(",");
          }
          sb1.append("default_value");
          nf++;
        }

        if (bean.isMandatoryModified()) {
          if (nf > 0) {
            sb1.append(",");
          }
          sb1.append("mandatory");
          nf++;
        }

        if (bean.isZprotectedModified()) {
          if (nf > 0) {
            sb1.append(",");
          }
          sb1.append("zprotected");
          nf++;
        }

        // One placeholder per listed column: nf = 3 gives "?,?,?".
        sb1.append(") values (");
        if (nf > 0) {
          sb1.append("?");
          for (int i = 1; i < nf; i++) {
            sb1.append(",?");
          }
        }
        sb1.append(")");
        ps = conn.prepareStatement(sb1.toString(),
            Statement.RETURN_GENERATED_KEYS);

        // This second pass must test the flags in exactly the same order as the column list above,
        // so that each placeholder gets its own value. With code and unit modified, the SQL is
        // "INSERT into did_parameters (code,unit) values (?,?)", code is bound at 1 and unit at 2.
        int pos = 0;

        if (bean.isCodeModified()) {
          pos++;
          DbConnManager.setLong(ps, pos, bean.getCode());
        }

        if (bean.isParameterModified()) {
          pos++;
          ps.setString(pos, bean.getParameter());
        }

        if (bean.isZclassModified()) {
          pos++;
          ps.setString(pos, bean.getZclass());
        }

        if (bean.isContextModified()) {
          pos++;
          ps.setString(pos, bean.getContext());
        }

        if (bean.isTypeModified()) {
          pos++;
          ps.setString(pos, bean.getType());
        }

        if (bean.isFormatModified()) {
          pos++;
          ps.setString(pos, bean.getFormat());
        }

        if (bean.isUnitModified()) {
          pos++;
          ps.setString(pos, bean.getUnit());
        }

        if (bean.isCommentModified()) {
          pos++;
          ps.setString(pos, bean.getComment());
        }

        if (bean.isDescriptionModified()) {
          pos++;
          ps.setString(pos, bean.getDescription());
        }

        if (bean.isRangeModified()) {
          pos++;
          ps.setString(pos, bean.getRange());
        }

        if (bean.isDefaultValueModified()) {
          pos++;
          ps.setString(pos, bean.getDefaultValue());
        }

        if (bean.isMandatoryModified()) {
          pos++;
          DbConnManager.setInteger(ps, pos, bean.getMandatory());
        }

        if (bean.isZprotectedModified()) {
          pos++;
          DbConnManager.setInteger(ps, pos, bean.getZprotected());
        }

        ps.executeUpdate();
        // Reached only when executeUpdate did not throw. A failed insert therefore leaves the bean
        // new with its flags intact, and a second save() retries the insert. After success, the
        // next save() goes down the UPDATE path.
        bean.isNew(false);
        bean.resetIsModified();

        // Will inform the listener
        afterInsert(bean);
      }
      else {// UPDATE

        // Will inform the listener
        beforeUpdate(bean);
        StringBuffer sb1 = new StringBuffer(
            "UPDATE did_parameters SET ");
        // False until the first assignment is written, so only later assignments get a leading
        // comma.
        boolean isNext = false;

        /** update query for table did_parameters **/
        if (bean.isCodeModified()) {
          if (isNext) {
            sb1.append(",");
          }
          else {
            isNext = true;
          }
          sb1.append("code").append("=?");
        }

        if (bean.isParameterModified()) {
          if (isNext) {
            sb1.append(",");
          }
          else {
            isNext = true;
          }
          sb1.append("parameter").append("=?");
        }

        if (bean.isZclassModified()) {
          if (isNext) {
            sb1.append(",");
          }
          else {
            isNext = true;
          }
          sb1.append("zclass").append("=?");
        }

        if (bean.isContextModified()) {
          if (isNext) {
            sb1.append(",");
          }
          else {
            isNext = true;
          }
          sb1.append("context").append("=?");
        }

        if (bean.isTypeModified()) {
          if (isNext) {
            sb1.append(",");
          }
          else {
            isNext = true;
          }
          sb1.append("type").append("=?");
        }

        if (bean.isFormatModified()) {
          if (isNext) {
            sb1.append(",");
          }
          else {
            isNext = true;
          }
          sb1.append("format").append("=?");
        }

        if (bean.isUnitModified()) {
          if (isNext) {
            sb1.append(",");
          }
          else {
            isNext = true;
          }
          sb1.append("unit").append("=?");
        }

        if (bean.isCommentModified()) {
          if (isNext) {
            sb1.append(",");
          }
          else {
            isNext = true;
          }
          sb1.append("comment").append("=?");
        }

        if (bean.isDescriptionModified()) {
          if (isNext) {
            sb1.append(",");
          }
          else {
            isNext = true;
          }
          sb1.append("description").append("=?");
        }

        if (bean.isRangeModified()) {
          if (isNext) {
            sb1.append(",");
          }
          else {
            isNext = true;
          }
          sb1.append("range").append("=?");
        }

        if (bean.isDefaultValueModified()) {
          if (isNext) {
            sb1.append(",");
          }
          else {
            isNext = true;
          }
          sb1.append("default_value").append("=?");
        }

        if (bean.isMandatoryModified()) {
          if (isNext) {
            sb1.append(",");
          }
          else {
            isNext = true;
          }
          sb1.append("mandatory").append("=?");
        }

        if (bean.isZprotectedModified()) {
          if (isNext) {
            sb1.append(",");
          }
          else {
            isNext = true;
          }
          sb1.append("zprotected").append("=?");
        }

        // the WHERE clause finds the row by the values it held when the bean was last read or
        // written
        DbConnManager.appendWhere(sb1, FIELD_NAMES, bean.storedValues, bean.storedKnown);

        ps = conn.prepareStatement(sb1.toString(),
            ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

        // Positions follow the same flag order as the SET list built above. pos ends up equal to
        // the number of assigned columns.
        int pos = 0;

        if (bean.isCodeModified()) {
          pos++;
          DbConnManager.setLong(ps, pos, bean.getCode());
        }

        if (bean.isParameterModified()) {
          pos++;
          ps.setString(pos, bean.getParameter());
        }

        if (bean.isZclassModified()) {
          pos++;
          ps.setString(pos, bean.getZclass());
        }

        if (bean.isContextModified()) {
          pos++;
          ps.setString(pos, bean.getContext());
        }

        if (bean.isTypeModified()) {
          pos++;
          ps.setString(pos, bean.getType());
        }

        if (bean.isFormatModified()) {
          pos++;
          ps.setString(pos, bean.getFormat());
        }

        if (bean.isUnitModified()) {
          pos++;
          ps.setString(pos, bean.getUnit());
        }

        if (bean.isCommentModified()) {
          pos++;
          ps.setString(pos, bean.getComment());
        }

        if (bean.isDescriptionModified()) {
          pos++;
          ps.setString(pos, bean.getDescription());
        }

        if (bean.isRangeModified()) {
          pos++;
          ps.setString(pos, bean.getRange());
        }

        if (bean.isDefaultValueModified()) {
          pos++;
          ps.setString(pos, bean.getDefaultValue());
        }

        if (bean.isMandatoryModified()) {
          pos++;
          DbConnManager.setInteger(ps, pos, bean.getMandatory());
        }

        if (bean.isZprotectedModified()) {
          pos++;
          DbConnManager.setInteger(ps, pos, bean.getZprotected());
        }

        DbConnManager.setWhere(ps, pos, bean.storedValues, bean.storedKnown);

        // When no field is modified, no statement is executed and afterUpdate is not called.
        // beforeUpdate has already run in that case.
        if (pos != 0) {
          ps.executeUpdate();

          bean.resetIsModified();
          // Will inform the listener
          afterUpdate(bean);
        }
      }
      return bean;
    }
    finally {
            getManager().close(ps); 
      freeConnection(conn);
    }
  }

  /**
   * Saves the beans into the DB.
   *
   * @param beans
   *          array of beans to update.
   * @exception java.sql.SQLException
   * @exception JdbcConnectionException
   * @return the updated beans.
   */
  public DidParameter[] save(DidParameter[] beans)
      throws SQLException, JdbcConnectionException {

    // Beans are saved one at a time, each through its own call. If one throws, the beans before it
    // have already been written and the rest are not attempted.
    for (int i = 0; i < beans.length; i++) {
      save(beans[i]);
    }
    // Returns the same array. Each element is the bean passed in, with its flags updated by save.
    return beans;
  }

  /**
   * Searches for the unique occurrence matching the template object. The query
   * is using filled fields of the pObject as template.
   *
   * @param pObject
   *          is the template object.
   * @exception java.sql.SQLException
   *              if more than one row matches
   * @exception JdbcConnectionException
   * @return the bean or null.
   */
  public DidParameter loadUniqueUsingTemplate(DidParameter pObject)
      throws SQLException, JdbcConnectionException {
    // Returns null for no match and throws SQLException when more than one row matches. Otherwise
    // it returns the single row.
    DidParameter[] p = loadUsingTemplate(pObject);

    if (p.length == 0) {
      return null;
    }
    else if (p.length > 1) {
      throw new SQLException("More than one element !!");
    }
    return p[0];
  }

  /**
   * Searches for all occurence using the properties set in the pObject
   * parameter. Uses a prepared statement to fill the properties.
   *
   * @param pObject
   *          is the template object.
   * @exception java.sql.SQLException
   * @exception JdbcConnectionException
   * @return the list of beans found.
   */
  public DidParameter[] loadUsingTemplate(DidParameter pObject)
      throws SQLException, JdbcConnectionException {

    Connection conn = null;
    PreparedStatement ps = null;
    // Predicates are chosen by the modified flags, so only fields set on the template since its
    // last reset take part. The first predicate gets a single space, and the rest are joined with
    // AND.
    StringBuffer whereClause = new StringBuffer("");
    StringBuffer query = new StringBuffer(
        "SELECT did_parameters.code,did_parameters.parameter,did_parameters.zclass,did_parameters.context,did_parameters.type,did_parameters.format,did_parameters.unit,did_parameters.comment,did_parameters.description,did_parameters.range,did_parameters.default_value,did_parameters.mandatory,did_parameters.zprotected from did_parameters WHERE ");
    int nf = 0;

    try {
      // initialisation
      int pos = 0;
      /** Searchs static for table did_parameters **/

      if (pObject.isCodeModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("code= ").append("?");
      }

      if (pObject.isParameterModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("parameter= ").append("?");
      }

      if (pObject.isZclassModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("zclass= ").append("?");
      }

      if (pObject.isContextModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("context= ").append("?");
      }

      if (pObject.isTypeModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("type= ").append("?");
      }

      if (pObject.isFormatModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("format= ").append("?");
      }

      if (pObject.isUnitModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("unit= ").append("?");
      }

      if (pObject.isCommentModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("comment= ").append("?");
      }

      if (pObject.isDescriptionModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("description= ").append("?");
      }

      if (pObject.isRangeModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("range= ").append("?");
      }

      if (pObject.isDefaultValueModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("default_value= ").append("?");
      }

      if (pObject.isMandatoryModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("mandatory= ").append("?");
      }

      if (pObject.isZprotectedModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("zprotected= ").append("?");
      }

      // Without any predicate the query would end in a bare WHERE. This check throws before any
      // connection is taken.
      if (nf == 0) {
        throw new SQLException(
            "The pObject to look for is invalid : not initialized !");
      }

      query.append(whereClause);
      conn = getConnection();
      ps = conn.prepareStatement(query.toString(),
          ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

      // Must visit the flags in the same order as the clause built above. With parameter and type
      // modified, the query ends "WHERE  parameter= ? AND type= ?", parameter is bound at 1 and
      // type at 2.
      pos = 0;

      if (pObject.isCodeModified()) {
        pos++;
        DbConnManager.setLong(ps, pos, pObject.getCode());
      }

      if (pObject.isParameterModified()) {
        pos++;
        ps.setString(pos, pObject.getParameter());
      }

      if (pObject.isZclassModified()) {
        pos++;
        ps.setString(pos, pObject.getZclass());
      }

      if (pObject.isContextModified()) {
        pos++;
        ps.setString(pos, pObject.getContext());
      }

      if (pObject.isTypeModified()) {
        pos++;
        ps.setString(pos, pObject.getType());
      }

      if (pObject.isFormatModified()) {
        pos++;
        ps.setString(pos, pObject.getFormat());
      }

      if (pObject.isUnitModified()) {
        pos++;
        ps.setString(pos, pObject.getUnit());
      }

      if (pObject.isCommentModified()) {
        pos++;
        ps.setString(pos, pObject.getComment());
      }

      if (pObject.isDescriptionModified()) {
        pos++;
        ps.setString(pos, pObject.getDescription());
      }

      if (pObject.isRangeModified()) {
        pos++;
        ps.setString(pos, pObject.getRange());
      }

      if (pObject.isDefaultValueModified()) {
        pos++;
        ps.setString(pos, pObject.getDefaultValue());
      }

      if (pObject.isMandatoryModified()) {
        pos++;
        DbConnManager.setInteger(ps, pos, pObject.getMandatory());
      }

      if (pObject.isZprotectedModified()) {
        pos++;
        DbConnManager.setInteger(ps, pos, pObject.getZprotected());
      }

      ps.executeQuery();

      // This call runs the statement and decodes every row. The statement itself stays owned here
      // and is closed in the finally block.
      return loadByPreparedStatement(ps);
    } finally {
            getManager().close(ps); 
      freeConnection(conn);
    }
  }

  /**
   * Deletes the objects using the template objects.
   *
   * @param pObject
   *          is the template object.
   * @exception java.sql.SQLException
   * @exception JdbcConnectionException
   * @returns the occurences deleted.
   */
  public int deleteUsingTemplate(DidParameter pObject)
      throws SQLException, JdbcConnectionException {

    Connection conn = null;
    PreparedStatement ps = null;

    try {
      StringBuffer query = new StringBuffer(
          "DELETE FROM did_parameters WHERE ");
      // initialisation
      int nf = 0;
      /** static part for table did_parameters **/
      if (pObject.isCodeInitialized()) {
        if (nf > 0) {
          query.append(" AND ");
        }
        query.append("code").append("=?");
        nf++;
      }

      if (pObject.isParameterInitialized()) {
        if (nf > 0) {
          query.append(" AND ");
        }
        query.append("parameter").append("=?");
        nf++;
      }

      if (pObject.isZclassInitialized()) {
        if (nf > 0) {
          query.append(" AND ");
        }
        query.append("zclass").append("=?");
        nf++;
      }

      if (pObject.isContextInitialized()) {
        if (nf > 0) {
          query.append(" AND ");
        }
        query.append("context").append("=?");
        nf++;
      }

      if (pObject.isTypeInitialized()) {
        if (nf > 0) {
          query.append(" AND ");
        }
        query.append("type").append("=?");
        nf++;
      }

      if (pObject.isFormatInitialized()) {
        if (nf > 0) {
          query.append(" AND ");
        }
        query.append("format").append("=?");
        nf++;
      }

      if (pObject.isUnitInitialized()) {
        if (nf > 0) {
          query.append(" AND ");
        }
        query.append("unit").append("=?");
        nf++;
      }

      if (pObject.isCommentInitialized()) {
        if (nf > 0) {
          query.append(" AND ");
        }
        query.append("comment").append("=?");
        nf++;
      }

      if (pObject.isDescriptionInitialized()) {
        if (nf > 0) {
          query.append(" AND ");
        }
        query.append("description").append("=?");
        nf++;
      }

      if (pObject.isRangeInitialized()) {
        if (nf > 0) {
          query.append(" AND ");
        }
        query.append("range").append("=?");
        nf++;
      }

      if (pObject.isDefaultValueInitialized()) {
        if (nf > 0) {
          query.append(" AND ");
        }
        query.append("default_value").append("=?");
        nf++;
      }

      if (pObject.isMandatoryInitialized()) {
        if (nf > 0) {
          query.append(" AND ");
        }
        query.append("mandatory").append("=?");
        nf++;
      }

      if (pObject.isZprotectedInitialized()) {
        if (nf > 0) {
          query.append(" AND ");
        }
        query.append("zprotected").append("=?");
        nf++;
      }

      if (nf == 0) {
        throw new SQLException(
            "The pObject to delete is invalid : not initialized !");
      }
      conn = getConnection();
      ps = conn.prepareStatement(query.toString(),
          ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

      // Same flag order as the predicate loop above, so each "=?" receives the value of its own
      // column.
      int pos = 0;
      /** static query part for table did_parameters **/

      if (pObject.isCodeInitialized()) {
        pos++;
        DbConnManager.setLong(ps, pos, pObject.getCode());
      }

      if (pObject.isParameterInitialized()) {
        pos++;
        ps.setString(pos, pObject.getParameter());
      }

      if (pObject.isZclassInitialized()) {
        pos++;
        ps.setString(pos, pObject.getZclass());
      }

      if (pObject.isContextInitialized()) {
        pos++;
        ps.setString(pos, pObject.getContext());
      }

      if (pObject.isTypeInitialized()) {
        pos++;
        ps.setString(pos, pObject.getType());
      }

      if (pObject.isFormatInitialized()) {
        pos++;
        ps.setString(pos, pObject.getFormat());
      }

      if (pObject.isUnitInitialized()) {
        pos++;
        ps.setString(pos, pObject.getUnit());
      }

      if (pObject.isCommentInitialized()) {
        pos++;
        ps.setString(pos, pObject.getComment());
      }

      if (pObject.isDescriptionInitialized()) {
        pos++;
        ps.setString(pos, pObject.getDescription());
      }

      if (pObject.isRangeInitialized()) {
        pos++;
        ps.setString(pos, pObject.getRange());
      }

      if (pObject.isDefaultValueInitialized()) {
        pos++;
        ps.setString(pos, pObject.getDefaultValue());
      }

      if (pObject.isMandatoryInitialized()) {
        pos++;
        DbConnManager.setInteger(ps, pos, pObject.getMandatory());
      }

      if (pObject.isZprotectedInitialized()) {
        pos++;
        DbConnManager.setInteger(ps, pos, pObject.getZprotected());
      }

      return ps.executeUpdate();
    } finally {
            getManager().close(ps); 
      freeConnection(conn);
    }
  }

  /**
   * Counts all the rows in the table.
   *
   * @exception java.sql.SQLException
   * @exception JdbcConnectionException
   * @return the result of the count.
   */
  public int countAll() throws SQLException, JdbcConnectionException {
    // An empty clause yields "select count(*) as MCOUNT from did_parameters ", which counts the
    // whole table.
    return countWhere("");
  }

  /**
   * Counts all the rows of the table starting from 'where'. Use a statement.
   *
   * @param whereSql
   *          the where clause (without the 'WHERE')
   * @exception SQLException
   * @exception JdbcConnectionException
   * @return the result of the count.
   */
  public int countWhere(String whereSql) throws SQLException,
      JdbcConnectionException {
    // whereSql is appended after a space as is, so it must carry its own WHERE keyword or be
    // empty. An empty string counts every row, which is how countAll uses it. The alias MCOUNT is
    // read back by name below.
    String query = "select count(*) as MCOUNT from did_parameters "
        + whereSql;

    Connection conn = null;
    Statement statement = null;
    ResultSet rs = null;

    logger.debug(query);
    try {
      // -1 marks "no row returned". A count is never negative, so any real result passes the
      // check.
      int res = -1;
      conn = getConnection();
      statement = conn.createStatement();
      rs = statement.executeQuery(query);
      if (rs.next()) {
        res = rs.getInt("MCOUNT");
      }
      if (res != -1) {
        return res;
      }
    }
    finally {
            getManager().close(statement, rs); 
      freeConnection(conn);
    }
    // Reached only when the query returned no row. Resources are already closed by then.
    throw new SQLException("Error in countWhere");
  }

  /**
   * Counts all the rows of the the prepared statement.
   *
   * @param ps
   *          a prepared statement
   * @exception java.sql.SQLException
   * @return the count.
   */
  int countByPreparedStatement(PreparedStatement ps) throws SQLException {
    ResultSet rs = null;

    try {
      // Same -1 sentinel as countWhere. The statement must select a column aliased MCOUNT.
      int res = -1;
      rs = ps.executeQuery();
      if (rs.next()) {
        res = rs.getInt("MCOUNT");
      }
      if (res != -1) {
        return res;
      }
    }
    finally {
            // Only the result set is closed. The prepared statement belongs to the caller.
            getManager().close(rs); 
    }
    throw new SQLException("Error in countByPreparedStatement");
  }

  /**
   * Counts all the rows by using a template bean.
   *
   * @param pObject
   *          the template bean.
   * @exception java.sql.SQLException
   * @exception JdbcConnectionException
   * @return the count.
   */
  public int countUsingTemplate(DidParameter pObject)
      throws SQLException, JdbcConnectionException {
    StringBuffer whereClause = new StringBuffer("");
    StringBuffer query = null;
    Connection conn = null;
    PreparedStatement pstatement = null;
    try {
      query = new StringBuffer(
          "SELECT count(*) as MCOUNT  from did_parameters WHERE ");

      // initialisation
      int nf = 0;
      /** query for searchs of the table did_parameters **/

      if (pObject.isCodeModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("code= ").append("?");
      }

      if (pObject.isParameterModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("parameter= ").append("?");
      }

      if (pObject.isZclassModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("zclass= ").append("?");
      }

      if (pObject.isContextModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("context= ").append("?");
      }

      if (pObject.isTypeModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("type= ").append("?");
      }

      if (pObject.isFormatModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("format= ").append("?");
      }

      if (pObject.isUnitModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("unit= ").append("?");
      }

      if (pObject.isCommentModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("comment= ").append("?");
      }

      if (pObject.isDescriptionModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("description= ").append("?");
      }

      if (pObject.isRangeModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("range= ").append("?");
      }

      if (pObject.isDefaultValueModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("default_value= ").append("?");
      }

      if (pObject.isMandatoryModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("mandatory= ").append("?");
      }

      if (pObject.isZprotectedModified()) {
        nf++;
        whereClause.append(whereClause.length() == 0 ? " " : " AND ")
            .append("zprotected= ").append("?");
      }

      // Same guard as loadUsingTemplate: a template with no modified field is rejected before a
      // connection is taken.
      if (nf == 0) {
        throw new SQLException(
            "The pObject to look is unvalid : not initialized !");
      }

      query.append(whereClause);

      conn = getConnection();
      pstatement = conn.prepareStatement(query.toString(),
          ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

      // Binding order must match the predicate order above, one position per modified field.
      int tpos = 0;
      /** query for static fields of table did_parameters **/

      if (pObject.isCodeModified()) {
        tpos++;
        DbConnManager.setLong(pstatement, tpos, pObject
            .getCode());
      }

      if (pObject.isParameterModified()) {
        tpos++;
        pstatement.setString(tpos, pObject.getParameter());
      }

      if (pObject.isZclassModified()) {
        tpos++;
        pstatement.setString(tpos, pObject.getZclass());
      }

      if (pObject.isContextModified()) {
        tpos++;
        pstatement.setString(tpos, pObject.getContext());
      }

      if (pObject.isTypeModified()) {
        tpos++;
        pstatement.setString(tpos, pObject.getType());
      }

      if (pObject.isFormatModified()) {
        tpos++;
        pstatement.setString(tpos, pObject.getFormat());
      }

      if (pObject.isUnitModified()) {
        tpos++;
        pstatement.setString(tpos, pObject.getUnit());
      }

      if (pObject.isCommentModified()) {
        tpos++;
        pstatement.setString(tpos, pObject.getComment());
      }

      if (pObject.isDescriptionModified()) {
        tpos++;
        pstatement.setString(tpos, pObject.getDescription());
      }

      if (pObject.isRangeModified()) {
        tpos++;
        pstatement.setString(tpos, pObject.getRange());
      }

      if (pObject.isDefaultValueModified()) {
        tpos++;
        pstatement.setString(tpos, pObject.getDefaultValue());
      }

      if (pObject.isMandatoryModified()) {
        tpos++;
        DbConnManager.setInteger(pstatement, tpos, pObject
            .getMandatory());
      }

      if (pObject.isZprotectedModified()) {
        tpos++;
        DbConnManager.setInteger(pstatement, tpos, pObject
            .getZprotected());
      }

      // The count is read by the MCOUNT alias given in the query text above, so the alias must
      // stay the same in both places.
      return countByPreparedStatement(pstatement);
    } finally {
            getManager().close(pstatement); 
      freeConnection(conn);
    }
  }

  /**
   * Decodes one row of the result set
   *
   * @param rs
   *          a ResultSet object.
   * @return a bean containing the row.
   * @exception java.sql.SQLException
   */
  public DidParameter decodeRow(ResultSet rs) throws SQLException {

    // Columns are read at fixed positions 1..13. Every SELECT that feeds this method must list the
    // columns in the ID_ order, and "select *" in loadByWhere relies on the table's own column
    // order matching it.
    DidParameter bean = createDidParametersBean();
    // affectation
    bean.setCode(DbConnManager.getLong(rs, 1));

    bean.setParameter(rs.getString(2));

    bean.setZclass(rs.getString(3));

    bean.setContext(rs.getString(4));

    bean.setType(rs.getString(5));

    bean.setFormat(rs.getString(6));

    bean.setUnit(rs.getString(7));

    bean.setComment(rs.getString(8));

    bean.setDescription(rs.getString(9));

    bean.setRange(rs.getString(10));

    bean.setDefaultValue(rs.getString(11));

    bean.setMandatory(DbConnManager.getInteger(rs, 12));

    bean.setZprotected(DbConnManager.getInteger(rs, 13));

    // Marks the bean as loaded with no pending changes. A later save() then takes the UPDATE path
    // and sends only the fields changed afterwards.
    bean.isNew(false);
    bean.resetIsModified();

    return bean;
  }

  /**
   * Decodes one row of the result set, but only for fields specified in
   * "identifiers"
   *
   * @param rs
   *          a ResultSet object.
   * @return a bean containing the row.
   * @exception java.sql.SQLException
   */
  public DidParameter decodeRow(ResultSet rs, int[] identifiers)
      throws SQLException {
    DidParameter bean = createDidParametersBean();
    // Result-set columns are read by their position in identifiers, not by their ID. With
    // identifiers {5, 0}, format comes from column 1 and code from column 2. This only lines up
    // because loadByWhere builds its select list in the same order as the identifiers array.
    int k = 0;

    // affectation
    for (int i = 0; i < identifiers.length; i++) {
      // An ID outside 0..12 matches no case and does not advance k, so later fields still read the
      // right columns. A duplicate ID consumes its own column, and the later value overwrites the
      // earlier one on the bean.
      switch (identifiers[i]) {
      case ID_CODE:
        k++;
        bean.setCode(DbConnManager.getLong(rs, k));
        break;

      case ID_PARAMETER:
        k++;
        bean.setParameter(rs.getString(k));
        break;

      case ID_ZCLASS:
        k++;
        bean.setZclass(rs.getString(k));
        break;

      case ID_CONTEXT:
        k++;
        bean.setContext(rs.getString(k));
        break;

      case ID_TYPE:
        k++;
        bean.setType(rs.getString(k));
        break;

      case ID_FORMAT:
        k++;
        bean.setFormat(rs.getString(k));
        break;

      case ID_UNIT:
        k++;
        bean.setUnit(rs.getString(k));
        break;

      case ID_COMMENT:
        k++;
        bean.setComment(rs.getString(k));
        break;

      case ID_DESCRIPTION:
        k++;
        bean.setDescription(rs.getString(k));
        break;

      case ID_RANGE:
        k++;
        bean.setRange(rs.getString(k));
        break;

      case ID_DEFAULT_VALUE:
        k++;
        bean.setDefaultValue(rs.getString(k));
        break;

      case ID_MANDATORY:
        k++;
        bean.setMandatory(DbConnManager.getInteger(rs, k));
        break;

      case ID_ZPROTECTED:
        k++;
        bean.setZprotected(DbConnManager.getInteger(rs, k));
        break;
      }
    }

    bean.isNew(false);
    bean.resetIsModified();

    return bean;

  }

  /**
   * Loads using a prepared statement.
   *
   * @param ps
   *          a PreparedStatement object.
   * @return decoded.
   * @exception java.sql.SQLException
   */
  public DidParameter[] loadByPreparedStatement(PreparedStatement ps)
      throws SQLException {
    // Same as loading with every column at fixed positions. The caller keeps ownership of ps.
    return loadByPreparedStatement(ps, null);
  }

  /**
   * Loads using a prepared statement but only with fields specified in
   * "identifiers".
   *
   * @param ps
   *          a PreparedStatement object.
   * @return decoded.
   * @exception java.sql.SQLException
   */
  public DidParameter[] loadByPreparedStatement(PreparedStatement ps,
      int[] identifiers) throws SQLException {
    ResultSet rs = null;
    ArrayList list = null;

    try {
      // Runs the statement and closes only the result set. The caller keeps ownership of ps and
      // must close it.
      rs = ps.executeQuery();
      list = new ArrayList();

      while (rs.next()) {
        // A null identifiers array decodes all thirteen columns by fixed position. Otherwise only
        // the listed fields are decoded, in the order given.
        if (identifiers == null)
          list.add(decodeRow(rs));
        else
          list.add(decodeRow(rs, identifiers));
      }

      return (DidParameter[]) list
          .toArray(new DidParameter[0]);
      
    }
    finally {
      // Close the objects
      if (list != null) {
        // Clearing the list after toArray does not affect the returned array, which is a separate
        // copy.
        list.clear();
      }

            getManager().close(rs); 
    }
  }

  private DidParametersListener listener = null;

  /**
   * Register the unique listener of this class. Any call to this setter will
   * erase the previous registered class.
   *
   * @param li
   *          the listener used.
   */
  public void registerListener(DidParametersListener li) {
    // Only one listener is kept, and a later call replaces it. Passing null turns the hooks into
    // no-ops.
    listener = li;
  }

  /**
   * The before and after hooks may throw SQLException. A throw from beforeInsert or beforeUpdate
   * aborts save before any statement is prepared.
   */
  void beforeInsert(DidParameter bean) throws SQLException {
    if (listener != null) {
      listener.beforeInsert(bean);
    }
  }

  void afterInsert(DidParameter bean) throws SQLException {
    if (listener != null) {
      listener.afterInsert(bean);
    }
  }

  void beforeUpdate(DidParameter bean) throws SQLException {
    if (listener != null) {
      listener.beforeUpdate(bean);
    }
  }

  void afterUpdate(DidParameter bean) throws SQLException {
    if (listener != null) {
      listener.afterUpdate(bean);
    }
  }

  /**
   * Looked up on every call rather than cached, so a replaced DbConnManager instance takes effect
   * at once.
   */
  DbConnManager getManager() {
    return DbConnManager.getInstance();
  }

  void freeConnection(Connection pConnection) {

  }

  /**
   * Default method to delegate the creation of a connection to the
   * DbConnManager. Subclasses are free to override this method as they need.
   *
   * @return a connection.
   * @exception java.sql.SQLException
   * @exception JdbcConnectionException
   */
  Connection getConnection() throws SQLException, JdbcConnectionException {
    // Every method in this class takes its connection through here, so an override changes the
    // source for all of them.
    return getManager().getDicConnection();
  }
}
