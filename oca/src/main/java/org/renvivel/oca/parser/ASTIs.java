package org.renvivel.oca.parser;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

public class ASTIs extends SimpleNode {
  public ASTIs(int id) {
    super(id);
  }

  public ASTIs(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data) throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger (ASTIs.class);

  // Non-defined combinations of operands:
  // These are the masks (x is any valid type):
  // x is x

  Object is(Object op1, Object op2) throws InterpretationException
  {
    // Any right operand that is not undefined lands here, which aborts interpretation.
    String errmsg = getNodeLocationString() + "Operator 'is' may not be used " +
      "for \"" + TypedHeaderCard.findFITSTypeString(op1) + " is " +
      TypedHeaderCard.findFITSTypeString(op2) + "\".";
    logger.error(errmsg);
    throw new InterpretationException(errmsg);
  }

  // Defined combinations of operands:
  // These are the masks (x is any valid type):
  // x is Nondefined

  Boolean is(Object op1, UndefinedFITSValue op2) throws InterpretationException
  {
    return new Boolean(op1 instanceof UndefinedFITSValue);
  }

  // Interpreter

  public void interpret(OCAState state) throws InterpretationException
  {
    logger.debug("interpret() called.");
    state.opCounter++;
    jjtGetChild(0).interpret(state);
    jjtGetChild(1).interpret(state);
    // --top runs first, so stack[top] is the left operand and stack[top+1] the right; the result
    // replaces the left operand.
    state.stack[--state.top] = dispatch (this.getClass(), "is",
        new Object[] { state.stack[state.top], state.stack[state.top+1] } );
  }
}
