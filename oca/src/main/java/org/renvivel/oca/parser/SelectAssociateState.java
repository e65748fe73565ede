package org.renvivel.oca.parser;

 /*
 * Stores the parsed associations, fromClause and whereClause so that they can be reused several
 * times by the visitor at execution stage
 */
public class SelectAssociateState {

	/**
	 * The alias specified in the select-associate statement
	 */
	String alias;
	/**
	 * The datasource on which the select-apply-associate statement acts
	 */
	String dataSource;
	/**
	 * The from clause produced by parsing the select
	 */
	StringBuffer fromClause = new StringBuffer();
	/**The where clause produced by parsing the select
	 */
	StringBuffer whereClause = new StringBuffer();
	/**
	 * The minRet specified within the Select so that the ASSOCIATION block
	 * knows how many member it can associate
	 */
	Integer
		minRet = new Integer("1")
	;
	/**
	 * The maxRet specified within the Select so that the ASSOCIATION block
	 * knows how many member it can associate
	 */
	Integer
		maxRet = new Integer("1")
	;

	/**
	 * fromClause is not printed, and the output ends without a newline.
	 */
	public String toString()
	{
		 StringBuffer	theString = new StringBuffer();

		 theString.append("minRet = " + minRet + "\n");
		 theString.append("maxRet = " + maxRet + "\n");
		 theString.append("select frame as " + alias);
		 theString.append(" from " + dataSource);
		 theString.append(" where "+ whereClause);

		return theString.toString();
	}

	public String getAlias()
	{
		return alias;
	}
	public void setAlias(String alias)
	{
		this.alias = alias;
	}
	public String getDataSource()
	{
		return dataSource;
	}
	public void setDataSource(String dataSource)
	{
		this.dataSource = dataSource;
	}
	/**
	 * Returns the live StringBuffer, so appends by the caller change this state.
	 */
	public StringBuffer getFromClause()
	{
		return fromClause;
	}
	/**
	 * Setters store the given references without copying.
	 */
	public void setFromClause(StringBuffer fromClause)
	{
		this.fromClause = fromClause;
	}
	public Integer getMaxRet()
	{
		return maxRet;
	}
	public void setMaxRet(Integer maxRet)
	{
		this.maxRet = maxRet;
	}
	public Integer getMinRet()
	{
		return minRet;
	}
	public void setMinRet(Integer minRet)
	{
		this.minRet = minRet;
	}
	public StringBuffer getWhereClause()
	{
		return whereClause;
	}
	public void setWhereClause(StringBuffer whereClause)
	{
		this.whereClause = whereClause;
	}

}
