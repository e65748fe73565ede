package org.renvivel.oca.parser;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

/**
 * This class represents a subtraction node in the AST.
 *
 */
public class ASTSubtraction
	extends SimpleNode
{
    public ASTSubtraction( int id )
    {
        super( id );
    }

    public ASTSubtraction( OcaParser p, int id )
    {
        super( p, id );
    }


    /** Accept the visitor, dispatching by the node's class. */
    public Object jjtAccept( OcaParserVisitor visitor, Object data )
		throws OcaVisitorException {
        return visitor.visit( this, data );
    }
	/*************************************************************************/

	/**
	 * The priority of the operator with respect to the other operators used to decide what must be performed first
	 * in an expression like <tt>a = b && c + d</tt>.
	 */
	public int precedence()
	{
		// Changing this value changes how mixed expressions group.
		return ADDITION_PRECEDENCE;
	}

	static Logger logger = Logger.getLogger(ASTSubtraction.class);

	/**
	 * Fallback overload that dispatch picks when no more specific pair of operand types matches.
	 * It always throws, so an unsupported operand pair stops interpretation.
	 */
	Object subtract(Object v1, Object v2) throws InterpretationException
	{
		String errMsg;

		errMsg =
			getNodeLocationString()
			+ "Operator '-' may not be used for \""
			+ TypedHeaderCard.findFITSTypeString(v1)
			+ " - "
			+ TypedHeaderCard.findFITSTypeString(v2)
			+ "\"."
		;

		logger.error(errMsg);

		throw new InterpretationException(errMsg);
	}

	/**
	 * Undefined operands propagate: the result is a new undefined value and only a warning is
	 * logged. When both operands are undefined, this overload and the next match at the same
	 * distance. Dispatch keeps whichever it finds first, and both return undefined.
	 */
	UndefinedFITSValue subtract(UndefinedFITSValue v1, Object v2)
	{
		String warnMsg;

		warnMsg =
			getNodeLocationString()
			+ "Operator '-' used with undefined operand: \""
			+ TypedHeaderCard.findFITSTypeString(v1)
			+ " - "
			+ TypedHeaderCard.findFITSTypeString(v2)
			+ "\"."
		;

		logger.warn(warnMsg);

		return new UndefinedFITSValue();
	}

	UndefinedFITSValue subtract(Object v1, UndefinedFITSValue v2)
	{
		String warnMsg;

		warnMsg =
			getNodeLocationString()
			+ "Operator '-' used with undefined operand: \""
			+ TypedHeaderCard.findFITSTypeString(v1)
			+ " - "
			+ TypedHeaderCard.findFITSTypeString(v2)
			+ "\"."
		;

		logger.warn(warnMsg);

		return new UndefinedFITSValue();
	}

	BigDecimal subtract(BigDecimal v1, BigDecimal v2)
	{
		return v1.subtract(v2);
	}

	/**
	 * Mixed operands are promoted exactly to BigDecimal; the warning flags the implicit
	 * conversion. For example, 2.5 - 1 gives 1.5.
	 */
	BigDecimal subtract(BigDecimal v1, BigInteger v2)
	{
		String warnMsg;

		warnMsg =
			getNodeLocationString()
			+ "Performing '"
			+ TypedHeaderCard.findFITSTypeString(v1)
			+ " - "
			+ TypedHeaderCard.findFITSTypeString(v2)
			+ "'."
		;

		logger.warn(warnMsg);

		return v1.subtract(new BigDecimal(v2));
	}

	BigDecimal subtract(BigInteger v1, BigDecimal v2)
	{
		String warnMsg;

		warnMsg =
			getNodeLocationString()
			+ "Performing '"
			+ TypedHeaderCard.findFITSTypeString(v1)
			+ " - "
			+ TypedHeaderCard.findFITSTypeString(v2)
			+ "'."
		;

		logger.warn(warnMsg);

		return (new BigDecimal(v1)).subtract(v2);
	}

	/**
	 * BigInteger arithmetic cannot overflow.
	 */
	BigInteger subtract(BigInteger v1, BigInteger v2)
	{
		return v1.subtract(v2);
	}

	/**
	 * Recursively interpret this node changing state to appropriately reflect the semantics of the represented language element.
 	 *
 	 * @exception oca.parser.InterpretationException Thrown if ever thought impossible actually happens...
	 */
	public void interpret(OCAState state) throws InterpretationException
	{
		// Left is evaluated before right, so the right value ends on top. Java evaluates the array
		// index before the right-hand side. So top is decremented first, stack[top] is then the
		// left operand and stack[top + 1] the right. The result overwrites the left slot, a net
		// pop of one. For example, [.., 7, 3] becomes [.., 4].
		logger.debug("interpret() called.");

		// interpret the left.
		jjtGetChild(0).interpret(state);

		// interpret the right.
		jjtGetChild(1).interpret(state);

		// interpret this (call the method subtract with the dispatch mechanism)
		state.stack[--state.top] =
			dispatch
				(
					getClass(),
					"subtract",
					new Object[] {
						state.stack[state.top],
						state.stack[state.top + 1]
					}
				)
		;
	}
}
