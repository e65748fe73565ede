package org.renvivel.oca.fitsmapper;

import java.sql.SQLException;

import org.renvivel.oca.data.DidParameter;
import org.renvivel.oca.data.DidParametersDAO;
import org.renvivel.oca.data.JdbcConnectionException;

/**
 * Implements a number of methods to get information about the list of DB keywords from the DidRep database table.
 */
public class DbKeywordDictionary {

	/////////////////
	// Members
	/////////////////
	private DidParametersDAO didParametersDAO;

	///////////////////
	// Constants
	///////////////////
	
	/**
	 * FITS types and the SQL types they map to, by position.
	 */
	private static final String[] fitsTypes = {"double", "integer", "logical", "string"};
	/**
	 * This array runs parallel to fitsTypes: index i maps fitsTypes[i] to sqlTypes[i], e.g.
	 * "logical" to "char(1)". Both arrays must keep the same length and order.
	 */
	private static final String[] sqlTypes = {"real", "int", "char(1)", "varchar(50)"};

	/**
	 * Finds the definition of the given parameter from the DidRep DB table.
	 */
	public String getFitsType (String keyword) throws SQLException, JdbcConnectionException, DbKeywordDictionaryException {
		
		// This local variable hides the field of the same name, which is never assigned.
		DidParametersDAO didParametersDAO = DidParametersDAO.getInstance();
		// Example: "DET.CHIP1.ID" becomes "DET%CHIP%ID", so the LIKE pattern matches any text
		// where the dots and digits were.
		String parameter = getDidParameter (keyword);
		
		// If there is a matching record, then return it.
		// Single quotes are doubled so the keyword cannot end the SQL string literal.
		DidParameter[] rows = didParametersDAO.loadByWhere ("where parameter like '" + parameter.replace("'", "''") +"'");
		// The wildcards can match several rows; only the first row's type is used.
		if (rows.length == 0)
			throw new DbKeywordDictionaryException("Can't find parameter " + keyword + " in DidRep");
		return rows[0].getType ();
  	}

	/**
	 * Finds the definition of the given parameter from the DidRep DB table and returns its SQL type.
	 */
	public String getSQLType (String keyword) 
			throws SQLException, JdbcConnectionException, DbKeywordDictionaryException {
		String type;
		String fitsType = getFitsType (keyword);
		
		// Scan the array looking for the FITS type and to get the corresponding SQL type.
		for (int i = 0; i < fitsTypes.length; i ++) {
			if (fitsTypes[i].equals (fitsType)) {
				// The comparison is exact and case-sensitive, so "Double" is reported as an
				// unknown type.
				type = sqlTypes[i];
				return type;
			}
		}
		throw new DbKeywordDictionaryException("Unknown type " + fitsType);
	}

	/**
	 * Returns the keyword with all digits removed, and the dots (.) replaced by percentages (%).
	 */
	private String getDidParameter (String keyword) {
		if (keyword == null) {
			throw new IllegalArgumentException ("null keyword");
		}
		// Remove all digits from the keyword.
		String paramWithNoDigits = keyword.replaceAll ("[0-9]", "");
		// Replace the dots with percentage signs.
		return paramWithNoDigits.replace ('.', '%');
	}
}
