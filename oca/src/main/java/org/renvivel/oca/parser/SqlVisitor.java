/*
 * Translates a parsed rule tree into SQL select conditions. The shared OcaVisitorState passed as
 * data holds rule settings and a list of select entries, and each condition node appends its text
 * to the where clause of the last entry in that list. Rule nodes record the action, recipe, minRet
 * and maxRet. A select-associate node pushes a new entry, moves the pending minRet and maxRet into
 * it, then visits its children so their conditions land in that entry. Since every condition visit
 * reads the last entry, a select-associate node must come first, or the lookup asks for index -1;
 * node kinds with no SQL form throw OcaVisitorException.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.KeywordNotFoundException;
import org.renvivel.oca.fits.UndefinedValueException;

public class SqlVisitor implements OcaParserVisitor
{
	/**
	 * Used only when a keyword read from the exemplar is missing (warn) or undefined (debug).
	 */
	static Logger logger = Logger.getLogger(SqlVisitor.class);
	
	@Override
	public Object visit(SimpleNode node, Object data) throws OcaVisitorException
	{
		// A node kind with no SQL form aborts the whole walk with an exception rather than being
		// skipped.
		throw new OcaVisitorException( "SqlVisitor::visit(SimpleNode) not implemented" );
	}

	@Override
	public Object visit(ASTStart node, Object data) throws OcaVisitorException
	{
		// Because the root kind throws, a caller has to start the walk below the root, at a node
		// kind this visitor handles.
		throw new OcaVisitorException( "SqlVisitor::visit(ASTStart) not implemented" );
	}

	@Override
	public Object visit(ASTIfStatement node, Object data) throws OcaVisitorException
	{	
		// Conditional and execute statements are rejected outright, so a rule using them cannot be
		// turned into SQL here.
		throw new OcaVisitorException( "SqlVisitor::visit(ASTIfStatement) not implemented" );
	}

	@Override
	public Object visit(ASTExecute node, Object data) throws OcaVisitorException
	{
		throw new OcaVisitorException( "SqlVisitor::visit(ASTExecute) not implemented" );
	}

	@Override
	public Object visit(ASTActionRule node, Object data) throws OcaVisitorException
	{
		((OcaVisitorState)data).action = node.name;
		// Children share the same state object, so a select-associate child pushes its entry into
		// the list this rule is filling.
		node.childrenAccept(this, data);
		return data;
	}

	@Override
	public Object visit(ASTMinRet node, Object data) throws OcaVisitorException
	{
		((OcaVisitorState)data).minRet = node.value;
		return data;
	}

	@Override
	public Object visit(ASTMaxRet node, Object data) throws OcaVisitorException
	{
		((OcaVisitorState)data).maxRet = node.value;
		return data;
	}

	@Override
	public Object visit(ASTRecipe node, Object data) throws OcaVisitorException
	{
		((OcaVisitorState)data).recipe = node.name;
		return data;
	}

	@Override
	public Object visit(ASTProduct node, Object data) throws OcaVisitorException
	{
		// Children are not visited, so nothing under a product node reaches the where clause.
		return data;
	}

	@Override
	public Object visit(ASTMetaKeywordDefinition node, Object data) throws OcaVisitorException
	{
		throw new OcaVisitorException( "SqlVisitor::visit(ASTMetaKeywordDefinition) not implemented" );
	}

	@Override
	public Object visit(ASTMetaKeyword node, Object data) throws OcaVisitorException
	{
		throw new OcaVisitorException( "SqlVisitor::visit(ASTMetaKeyword) not implemented" );
	}

	@Override
	public Object visit(ASTLogicalOr node, Object data) throws OcaVisitorException
	{
		OcaVisitorState state = (OcaVisitorState)data;
		// The entry is fetched once up front; both operands append to it, so the text order is
		// left, " or ", right.
		SelectAssociateState sstate = state.selects.elementAt(state.selects.size() - 1);
		node.jjtGetChild(0).jjtAccept(this, data);
		// No parentheses are added: SQL binds "and" tighter than "or", and "or" is associative, so
		// an "and" or "or" operand reads the same unwrapped.
		sstate.whereClause.append(" or ");
		node.jjtGetChild(1).jjtAccept(this, data);
		return data;
	}

	@Override
	public Object visit(ASTLogicalAnd node, Object data) throws OcaVisitorException
	{
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState sstate = state.selects.elementAt(state.selects.size() - 1);
		SimpleNode child0 = (SimpleNode)node.jjtGetChild(0);
		SimpleNode child1 = (SimpleNode)node.jjtGetChild(1);
		// Only a child with strictly lower precedence is wrapped; for example, if this node gave 2
		// and the left child 1, the output starts "(" + child + ") and ", while a child at 2 or
		// more prints bare.
		if ( node.precedence() > child0.precedence())
		{
			sstate.whereClause.append("(");
			child0.jjtAccept(this, data);
			sstate.whereClause.append(")");
		}
		else
		{
			child0.jjtAccept(this, data);
		}
		// Spaces around the operator keep it apart from keyword names and constants on either
		// side.
		sstate.whereClause.append(" and ");
		if ( node.precedence() > child1.precedence() )
		{
			sstate.whereClause.append("(");
			child1.jjtAccept(this, data);
			sstate.whereClause.append(")");
		}
		else
		{
			child1.jjtAccept(this, data);
		}
		return data;
	}

	@Override
	public Object visit(ASTEquals node, Object data) throws OcaVisitorException
	{
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState sstate = state.selects.elementAt(state.selects.size() - 1);
		// The operands of a comparison are written without parentheses. The same holds for !=, <,
		// >, <=, >=, like, + and the left operand of -.
		node.jjtGetChild(0).jjtAccept(this, data);
		sstate.whereClause.append(" = ");
		node.jjtGetChild(1).jjtAccept(this, data);
		return data;
	}

	@Override
	public Object visit(ASTNotEquals node, Object data) throws OcaVisitorException
	{
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState sstate = state.selects.elementAt(state.selects.size() - 1);
		node.jjtGetChild(0).jjtAccept(this, data);
		sstate.whereClause.append(" != ");
		node.jjtGetChild(1).jjtAccept(this, data);
		return data;
	}

	@Override
	public Object visit(ASTLessThan node, Object data) throws OcaVisitorException
	{
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState sstate = state.selects.elementAt(state.selects.size() - 1);
		node.jjtGetChild(0).jjtAccept(this, data);
		sstate.whereClause.append(" < ");
		node.jjtGetChild(1).jjtAccept(this, data);
		return data;
	}

	@Override
	public Object visit(ASTGreaterThan node, Object data) throws OcaVisitorException
	{
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState sstate = state.selects.elementAt(state.selects.size() - 1);
		node.jjtGetChild(0).jjtAccept(this, data);
		sstate.whereClause.append(" > ");
		node.jjtGetChild(1).jjtAccept(this, data);
		return data;
	}

	@Override
	public Object visit(ASTLessThanOrEqual node, Object data) throws OcaVisitorException
	{
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState sstate = state.selects.elementAt(state.selects.size() - 1);
		node.jjtGetChild(0).jjtAccept(this, data);
		sstate.whereClause.append(" <= ");
		node.jjtGetChild(1).jjtAccept(this, data);
		return data;
	}

	@Override
	public Object visit(ASTGreaterThanOrEqual node, Object data) throws OcaVisitorException
	{
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState sstate = state.selects.elementAt(state.selects.size() - 1);
		node.jjtGetChild(0).jjtAccept(this, data);
		sstate.whereClause.append(" >= ");
		node.jjtGetChild(1).jjtAccept(this, data);
		return data;
	}

	@Override
	public Object visit(ASTLike node, Object data) throws OcaVisitorException
	{
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState sstate = state.selects.elementAt(state.selects.size() - 1);
		node.jjtGetChild(0).jjtAccept(this, data);
		sstate.whereClause.append(" like ");
		node.jjtGetChild(1).jjtAccept(this, data);
		return data;
	}

	@Override
	public Object visit(ASTAddition node, Object data) throws OcaVisitorException
	{
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState sstate = state.selects.elementAt(state.selects.size() - 1);
		node.jjtGetChild(0).jjtAccept(this, data);
		sstate.whereClause.append(" + ");
		node.jjtGetChild(1).jjtAccept(this, data);
		return data;
	}

	@Override
	public Object visit(ASTSubtraction node, Object data) throws OcaVisitorException
	{
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState sstate = state.selects.elementAt(state.selects.size() - 1);
		SimpleNode child1 = (SimpleNode)node.jjtGetChild(1);
		node.jjtGetChild(0).jjtAccept(this, data);
		// The left operand is never wrapped, because a - b - c already groups from the left in
		// SQL.
		sstate.whereClause.append(" - ");
		// A right operand of equal or lower precedence is wrapped, so a - (b + c) keeps its
		// grouping.
		if ( node.precedence() >= child1.precedence() )
		{
			sstate.whereClause.append("(");
			child1.jjtAccept(this, data);
			sstate.whereClause.append(")");
		}
		else
		{
			child1.jjtAccept(this, data);
		}
		return data;
	}

	@Override
	public Object visit(ASTMultiplication node, Object data) throws OcaVisitorException
	{
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState sstate = state.selects.elementAt(state.selects.size() - 1);
		SimpleNode child0 = (SimpleNode)node.jjtGetChild(0);
		SimpleNode child1 = (SimpleNode)node.jjtGetChild(1);
		// Same wrapping rule as for "and": only a child with strictly lower precedence gets
		// parentheses, but on the right one of equal precedence too, so a * (b / c) keeps its
		// grouping.
		if ( node.precedence() > child0.precedence() )
		{
			sstate.whereClause.append("(");
			child0.jjtAccept(this, data);
			sstate.whereClause.append(")");
		}
		else
		{
			// An equal-precedence left child such as a / b prints bare, giving a / b * c, which
			// SQL evaluates left to right with the same grouping as the tree.
			child0.jjtAccept(this, data);
		}
		sstate.whereClause.append(" * ");
		if ( node.precedence() >= child1.precedence() )
		{
			sstate.whereClause.append("(");
			child1.jjtAccept(this, data);
			sstate.whereClause.append(")");
		}
		else
		{
			child1.jjtAccept(this, data);
		}
		return data;
	}

	@Override
	public Object visit(ASTDivision node, Object data) throws OcaVisitorException
	{
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState sstate = state.selects.elementAt(state.selects.size() - 1);
		SimpleNode child0 = (SimpleNode)node.jjtGetChild(0);
		SimpleNode child1 = (SimpleNode)node.jjtGetChild(1);
		// Same wrapping rule as for multiplication.
		if ( node.precedence() > child0.precedence() )
		{
			sstate.whereClause.append("(");
			child0.jjtAccept(this, data);
			sstate.whereClause.append(")");
		}
		else
		{
			child0.jjtAccept(this, data);
		}
		sstate.whereClause.append(" / ");
		if ( node.precedence() >= child1.precedence() )
		{
			sstate.whereClause.append("(");
			child1.jjtAccept(this, data);
			sstate.whereClause.append(")");
		}
		else
		{
			child1.jjtAccept(this, data);
		}
		return data;
	}

	@Override
	public Object visit(ASTRemainder node, Object data) throws OcaVisitorException
	{
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState sstate = state.selects.elementAt(state.selects.size() - 1);
		SimpleNode child0 = (SimpleNode)node.jjtGetChild(0);
		SimpleNode child1 = (SimpleNode)node.jjtGetChild(1);
		// Same wrapping rule as for multiplication.
		if ( node.precedence() > child0.precedence()  )
		{
			sstate.whereClause.append("(");
			child0.jjtAccept(this, data);
			sstate.whereClause.append(")");
		}
		else
		{
			child0.jjtAccept(this, data);
		}
		sstate.whereClause.append(" % ");
		if ( node.precedence() >= child1.precedence() )
		{
			sstate.whereClause.append("(");
			child1.jjtAccept(this, data);
			sstate.whereClause.append(")");
		}
		else
		{
			child1.jjtAccept(this, data);
		}
		return data;
	}

	@Override
	public Object visit(ASTKeyword node, Object data) throws OcaVisitorException
	{
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState sstate = state.selects.elementAt(state.selects.size() - 1);
		// Keyword names become column names through the helper, so a keyword such as ARCFILE ends
		// up as the column dp_id.
		String formattedKeyword = SqlVisitorHelper.formatKeyForDB(node.name);
		sstate.whereClause.append(formattedKeyword);
		return data;
	}

	@Override
	public Object visit(ASTIntConst node, Object data) throws OcaVisitorException
	{
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState sstate = state.selects.elementAt(state.selects.size() - 1);	
		// The constant is written as its toString() text, with no quoting.
		sstate.whereClause.append(node.value.toString());
		return data;
	}

	@Override
	public Object visit(ASTFloatConst node, Object data) throws OcaVisitorException
	{
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState sstate = state.selects.elementAt(state.selects.size() - 1);
		sstate.whereClause.append(node.value.toString());
		return data;
	}

	@Override
	public Object visit(ASTStringConst node, Object data) throws OcaVisitorException
	{
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState sstate = state.selects.elementAt(state.selects.size() - 1);
		// The constant is written between single quotes, with each quote in it doubled.
		sstate.whereClause.append("'" + node.value.replace("'", "''") + "'");
		return data;
	}

	@Override
	public Object visit(ASTSelectExecuteStatement node, Object data) throws OcaVisitorException
	{
		throw new OcaVisitorException( "SqlVisitor::visit(ASTSelectExecuteStatement) not implemented" );
	}

	@Override
	public Object visit(ASTSelectAssociateStatement node, Object data) throws OcaVisitorException
	{
		OcaVisitorState state = (OcaVisitorState)data;
		// The new entry becomes the target of every condition visit until another select-associate
		// node pushes the next one.
		state.selects.add(new SelectAssociateState());
		SelectAssociateState sstate = state.selects.elementAt(state.selects.size() - 1);
		// The current minRet and maxRet are copied now and reset to 1, so they apply to this
		// select only, as in ASTSelectAssociateStatement.
		sstate.minRet = state.minRet;
		sstate.maxRet = state.maxRet;
		state.minRet = Integer.valueOf(1);
		state.maxRet = Integer.valueOf(1);
		// The data source is kept so that input-file keyword visits can look up a column's null
		// value for this select.
		sstate.alias = node.alias;
		sstate.dataSource = node.dataSource;
		// Children are visited only after the entry is pushed and filled, so their conditions
		// append to this entry's where clause.
		node.childrenAccept(this, data);
		return data;
	}

	@Override
	public Object visit(ASTProductKeywordDefinition node, Object data) throws OcaVisitorException
	{
		throw new OcaVisitorException( "SqlVisitor::visit(ASTProductKeywordDefinition) not implemented" );
	}

	@Override
	public Object visit(ASTProductKeyword node, Object data) throws OcaVisitorException
	{
		throw new OcaVisitorException( "SqlVisitor::visit(ASTProductKeyword) not implemented" );
	}

	@Override
	public Object visit(ASTInputFileKeyword node, Object data) throws OcaVisitorException 
	{
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState sstate = state.selects.elementAt(state.selects.size() - 1);
		// Checked before any lookup, so a missing exemplar fails with a clear message instead of a
		// null dereference.
		if(state.getExemplar() == null)
		{
			throw new OcaVisitorException("Null exemplar");
		}
		// The formatted column name is used only for the null-value fallback; the exemplar itself
		// is queried with the raw keyword name.
		String formattedKeyword = SqlVisitorHelper.formatKeyForDB(node.name);
		String keywordValue;
			
		try
		{
			// The returned text is appended as is, with no quoting added here, unlike string
			// constants, so it must already be valid SQL.
			keywordValue = state.getExemplar().getKeywordValueForSQL(node.name);
		}
		catch (KeywordNotFoundException e)
		{
			logger.warn("SqlVisitor::visit(ASTInputFileKeyword) - keyword " + node.name + " not found in exemplar");
			// A missing keyword does not abort the walk; the clause gets the null value for that
			// column in this select's data source instead.
			keywordValue = state.getNullValueForColumn(formattedKeyword, sstate.dataSource);
		}
		catch (UndefinedValueException e)
		{
			logger.debug("SqlVisitor::visit(ASTInputFileKeyword) - keyword " + node.name + " has undefined value in exemplar");
			// An undefined value gets the same fallback as a missing keyword, but is logged only
			// at debug level.
			keywordValue = state.getNullValueForColumn(formattedKeyword, sstate.dataSource);
		}
		
		sstate.whereClause.append(keywordValue);
		return data;
	}

	@Override
	public Object visit(ASTPossiblyEquals node, Object data)
			throws OcaVisitorException
	{
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState sstate = state.selects.elementAt(state.selects.size() - 1);
		node.jjtGetChild(0).jjtAccept(this, data);
		// The output is an ordinary "=", the same text an equals node produces.
		sstate.whereClause.append(" = ");
		node.jjtGetChild(1).jjtAccept(this, data);
		return data;
	}

	@Override
	public Object visit(ASTIs node, Object data)
			throws OcaVisitorException
	{
		// An "is" test has no translation here, so any condition using it makes the walk fail.
		throw new OcaVisitorException( "SqlVisitor::visit(ASTIs) not implemented" );
	}

	@Override
	public Object visit(ASTTypeConst node, Object data)
			throws OcaVisitorException
	{
		throw new OcaVisitorException( "SqlVisitor::visit(ASTTypeConst) not implemented" );
	}

	@Override
	public Object visit(ASTBooleanConst node, Object data) throws OcaVisitorException
	{
		// Boolean constants likewise have no translation here, so a condition containing one
		// fails.
		throw new OcaVisitorException( "SqlVisitor::visit(ASTBooleanConst) not implemented" );
	}
}
