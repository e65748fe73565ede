/*
 * Evaluates the '>' operator: interpret runs the left child then the right, each leaving one value
 * on state.stack, and replaces the pair with the Boolean from the greaterThan overload that
 * dispatch picks for the two operands. Numbers compare by value, and a BigInteger paired with a
 * BigDecimal is widened to BigDecimal first. An undefined operand gives false with a warning, and
 * other pairings, such as a String, throw InterpretationException.
 */
package org.renvivel.oca.parser;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

public class ASTGreaterThan extends SimpleNode {
  public ASTGreaterThan(int id) {
    super(id);
  }

  public ASTGreaterThan(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data) throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  public int precedence() { return(COMPARISON_PRECEDENCE); }

  static Logger logger = Logger.getLogger (ASTGreaterThan.class);


  // Non-defined combinations of operands:
  // These are the masks (x is any valid type):
  // x > Nondefined
  // Nondefined > x
  // String > x
  // x > String

  Object greaterThan(Object op1, Object op2) throws InterpretationException
  {
    String errmsg = getNodeLocationString() + "Operator '>' may not be used " +
      "for \"" + TypedHeaderCard.findFITSTypeString(op1) + " > " +
      TypedHeaderCard.findFITSTypeString(op2) + "\".";
    logger.error(errmsg);
    throw new InterpretationException(errmsg);
  }

  Boolean greaterThan(UndefinedFITSValue op1, Object op2)
  {
    String errmsg = getNodeLocationString() + "Operator '>' used with undefined operand: \"" +
      TypedHeaderCard.findFITSTypeString(op1) + " > " +
      TypedHeaderCard.findFITSTypeString(op2) + "\".";
    logger.warn(errmsg);
    // Returning false instead of throwing lets a test on a missing keyword simply fail; the other
    // comparison nodes do the same, so 'k > 1' and 'k <= 1' are both false when k is undefined.
    return new Boolean(false);
  }

  Boolean greaterThan(Object op1, UndefinedFITSValue op2)
  {
    String errmsg = getNodeLocationString() + "Operator '>' used with undefined operand: \"" +
      TypedHeaderCard.findFITSTypeString(op1) + " > " +
      TypedHeaderCard.findFITSTypeString(op2) + "\".";
    logger.warn(errmsg);
    return new Boolean(false);
  }

  // Defined combinations of operands:
  // These are the masks (x is any valid type):
  // Numeric > Numeric

  Boolean greaterThan(BigDecimal op1, BigDecimal op2) {
    return new Boolean(op1.compareTo (op2) > 0);
  }

  Boolean greaterThan(BigDecimal op1, BigInteger op2) {
    logger.warn(getNodeLocationString() + "Performing '" +
		TypedHeaderCard.findFITSTypeString(op1) + " > " +
		TypedHeaderCard.findFITSTypeString(op2) + "'.");
    // The BigInteger converts exactly with scale 0, and compareTo ignores scale, so 3 > 2.5 gives
    // compareTo 1 and true, while 2 > 2.00 gives 0 and false.
    BigDecimal op2int = new BigDecimal (op2);
    return new Boolean(op1.compareTo (op2int) > 0);
  }

  Boolean greaterThan(BigInteger op1, BigDecimal op2) {
    logger.warn(getNodeLocationString() + "Performing '" +
		TypedHeaderCard.findFITSTypeString(op1) + " > " +
		TypedHeaderCard.findFITSTypeString(op2) + "'.");
    BigDecimal op1int = new BigDecimal (op1);
    return new Boolean(op1int.compareTo (op2) > 0);
  }

  Boolean greaterThan(BigInteger op1, BigInteger op2) {
    return new Boolean(op1.compareTo (op2) > 0);
  }

  // Interpreter

  public void interpret(OCAState state) throws InterpretationException
  {
    logger.debug("interpret() called.");
    jjtGetChild(0).interpret(state);
    jjtGetChild(1).interpret(state);
    // The index --state.top is evaluated before the right-hand side, so top already points at the
    // left operand: with top at 3 beforehand, the children fill slots 4 and 5, top drops to 4,
    // stack[4] and stack[5] are passed, and the result overwrites slot 4.
    state.stack[--state.top] = dispatch (this.getClass(), "greaterThan",
	new Object[] { state.stack[state.top], state.stack[state.top+1] } );
  }
}
