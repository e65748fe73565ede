/*
 * Builds and runs a create table statement for the table named by getTableName, then calls
 * addTable on the DbFitsMapper with that name and obsId. Column names and SQL types come from the
 * map passed to create, whose values are NUplet pairs of raw type and default value, while
 * defaults are looked up in the static _keywordsTypesMap, which add fills, clearMap empties and
 * every instance shares. Optionally a dp_id varchar(50) column is put first and made the primary
 * key.
 */
package org.renvivel.oca.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.renvivel.oca.fitsmapper.DbFitsMapper;

public class OCAMetaTableDAO extends TableDAO
{
    public static class NUplet {
        public NUplet(String rt, String dv) { 
            _rawType=rt; _defaultValue=dv; 
        }
        
        public String rawType() { 
            return _rawType; 
        }
        public String defaultValue() { 
            return _defaultValue; 
        }
        
       /**
        * Only the exact, case-sensitive type char(1) gets its default quoted: default Y gives "
        * default 'Y'", while an int with 0 gives " default 0"; the value is inserted as given.
        */
       private String getDefaultSql() { 
           String dv = null;
           if ( _rawType.compareTo("char(1)") == 0 ) {
                dv = " default '" + _defaultValue + "'"; 
            }  else {
                dv = " default " + _defaultValue; 
            }  
           return dv; 
       }
          
        String _rawType; 
        String _defaultValue; 
    } // class NUplet
    
    private static final String dpIdField = "dp_id";
    private static final String dpIdType  = "varchar(50)";
    
    private static Logger logger = Logger.getLogger(OCAMetaTableDAO.class);
    
    public OCAMetaTableDAO(String tName, DbFitsMapper dbMapper,  Connection connection)
    throws SQLException, JdbcConnectionException
    {
        super(tName, dbMapper, connection);
    }
    
    // column name -> NUplet (raw type and default value)
    static Map _keywordsTypesMap = null;  
    
    public void clearMap() {
        if ( _keywordsTypesMap != null )
            _keywordsTypesMap.clear(); 
    }
    
    public Map getMap() { return _keywordsTypesMap; } 
    
    /**
     * Stores the pair under keywordToColumn(keyword), so a later add that maps to the same column
     * replaces the earlier entry; the map is created on first use.
     */
    public void  add(String keyword, String tType, String defValue) {
        String col = keywordToColumn(keyword);
        NUplet nuplet = new NUplet(tType, defValue); 
        if ( _keywordsTypesMap == null )
            _keywordsTypesMap = new HashMap(); 
        _keywordsTypesMap.put(col, nuplet); 
    }
    
    /**
     * Each value of colsTypesMap is cast to NUplet, so all of them must be NUplet; the column list
     * is rebuilt from this map on every call.
     */
    public void create(String obsId, Map colsTypesMap, boolean addDpId) 
    throws SQLException, JdbcConnectionException
    {
        clearTableColumns(); 
        
        for ( Iterator it = colsTypesMap.entrySet().iterator() ; it.hasNext() ; ) {
            Map.Entry entry = (Map.Entry) it.next(); 
            addTableColumn ( (String) entry.getKey(),  ((NUplet) entry.getValue()).rawType()); 
        }
        
        PreparedStatement statement = null;
        
        StringBuffer stringBuffer = new StringBuffer("create table ");
        stringBuffer.append( getTableName() );
        stringBuffer.append(" ( "); 
        
        if ( addDpId ) {
            stringBuffer.append( dpIdField + "  " + dpIdType ); 
            stringBuffer.append(",");
        }
        
        Enumeration   enumColumns = getColumns().keys();
        for  ( enumColumns = getColumns().keys();  enumColumns.hasMoreElements() ; ) {
            String colName = (String) enumColumns.nextElement();
            String colType = (String) getColumns().get(colName);
            // Defaults come from the shared map, not from colsTypesMap; a column absent there gets
            // neither a default nor a NULL clause.
            NUplet nuplet = (NUplet) _keywordsTypesMap.get(colName);  
            
            stringBuffer.append(colName + "  " + colType); 
            if ( nuplet != null ) {
                if ( nuplet.defaultValue() != null ) 
                    stringBuffer.append(nuplet.getDefaultSql()); 
                else
                    stringBuffer.append(" NULL");
            }
            stringBuffer.append(",");  
        }
        
        // Follows the comma left after the last column. Columns a char(1) default Y and b int with
        // no default give "create table t ( dp_id  varchar(50),a  char(1) default 'Y',b  int NULL,
        // primary key(dp_id)  ) "; without the key the last comma is dropped.
        if ( addDpId ) {
            stringBuffer.append(" primary key(" + dpIdField + ") ");  
        } else {
            stringBuffer.setLength(stringBuffer.length() - 1);
        }
        
        
        stringBuffer.append( " ) " );  
        
        logger.debug(stringBuffer); 
        
        // Prepared outside the try, so if preparing fails there is no statement to close; once
        // prepared, the statement is closed even when execution throws.
        statement = getConnection().prepareStatement(stringBuffer.toString());
        try {
            statement.executeUpdate();
        } finally {
            DbConnManager.getInstance().close(statement);
        }
        
        logger.debug(stringBuffer.toString());
        
        // Reached only if executeUpdate returned, since a SQLException propagates, so the mapper
        // never records a table whose creation failed.
        getDbFitsMapper().addTable(getTableName(), obsId); 
    }
} // class OCAMetaTableDAO
