package org.renvivel.oca.data;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * The only thing this class add to TableDAO is the primary key to table names: DP_id so these  are 
 * a bit less generic that TableDAO.
 * The fields of type are also already defined for all tables(e.g.varchar(50))
 */
public class OCATableDAO extends TableDAO {

	 private static final String dpIdField = "dp_id";
	 private static final String dpIdType   = "varchar(50)";
	 
	 /**
	  * all the table elements are varchar(50).
	  * Add "null" since a null entry is allowed
	  */
	 private String classColType = "varchar(50) null"; 
	
	private static Logger logger = Logger.getLogger(OCATableDAO.class);
	public OCATableDAO(String tableName) throws SQLException, JdbcConnectionException {
		super(tableName);
	}


public void create(String fitsFile, Collection neededColumns) throws SQLException,JdbcConnectionException{
	
	clearTableColumns();
	Iterator iter=null;
	//For each column in the passed collection
	//prepare the list of the columns to be added to the metadata table
	//add a primary key which is the dp_id for each row
	for (iter=neededColumns.iterator();iter.hasNext();){
		addTableColumn((String)iter.next(), classColType);
		}
	
	PreparedStatement stmt = null;
		StringBuffer coldefs = new StringBuffer("create table ");
		String column;
		String type;
		coldefs.append(getTableName());
		coldefs.append(" ( ");
		coldefs.append(dpIdField+"  "+dpIdType);
		coldefs.append(",");
	  Enumeration e=getColumns().keys();
	  while (e.hasMoreElements()){
		  column=(String)e.nextElement();
	  	  type=(String)getColumns().get(column);
	  	  coldefs.append(column+"  "+type);
	  	  coldefs.append(",");
	  }
	coldefs.append(" primary key("+dpIdField+") ");
	coldefs.append(" ) ");
	stmt=getConnection().prepareStatement(coldefs.toString());
	try {
		stmt.executeUpdate();
	} finally {
		DbConnManager.getInstance().close(stmt);
	}
	logger.debug(coldefs.toString());
	/*
	 * Register the new table
	 */
	getDbFitsMapper().addTable(getTableName(),fitsFile);
	
}



public void insertEmptyRecords(String[] patterns) throws SQLException,
																				JdbcConnectionException
			{
			PreparedStatement stmt = null;
			StringBuffer coldefs =null;
			for(int i=0;i<patterns.length;i++){
				String pattern=patterns[i];
						
			coldefs = new StringBuffer();
			coldefs.append("insert into "+getTableName()+" ("+dpIdField+") ");
			coldefs.append("select "+dpIdField+" from data_products ");
			coldefs.append("where dp_id like ? ");
			stmt=getConnection().prepareStatement(coldefs.toString());
			try {
				stmt.setString(1, pattern);
				stmt.executeUpdate();
			} finally {
				DbConnManager.getInstance().close(stmt);
			}
			logger.debug(coldefs.toString());	
			}

			
}
}
