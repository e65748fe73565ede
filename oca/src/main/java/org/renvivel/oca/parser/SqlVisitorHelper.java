/*
 * Converts keyword names to and from database column names: dots become underscores, hyphens
 * become double underscores, and case is lowered; the reverse raises case.
 */
package org.renvivel.oca.parser;

import org.renvivel.oca.fits.TypedHeaderCard;

public class SqlVisitorHelper
{
	public static String formatKeyForDB(String key)
	{
		String tmp = TypedHeaderCard.formatKey(key, TypedHeaderCard.SHORT_DOTTED);
		tmp = tmp.replace('.', '_');
		tmp = tmp.replace("-", "__");
		tmp = tmp.toLowerCase();
		
		// Special keywords that should be mapped to a specific columnname
		if( tmp.equals("arcfile") )
		{
			tmp = "dp_id";
		}
		
		return tmp;
	}
	
	public static String formatKeyFromDB(String key)
	{
		String tmp = key;
		// Double underscores are restored first, so "a__b" gives "A-B" rather than "A..B".
		tmp = tmp.replace("__", "-");
		tmp = tmp.replace('_', '.');
		tmp = tmp.toUpperCase();
		return tmp;
	}
}
