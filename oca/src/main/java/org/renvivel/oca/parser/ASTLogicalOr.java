/*
 * Evaluates 'or' with short-circuiting: the left value, coerced to Boolean, decides whether the
 * right child is interpreted.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;

public class ASTLogicalOr extends SimpleNode {
  public ASTLogicalOr(int id) {
    super(id);
  }

  public ASTLogicalOr(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data) throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  public int precedence() { return(LOGICAL_OR_PRECEDENCE); }

  static Logger logger = Logger.getLogger (ASTLogicalOr.class);

  public void interpret(OCAState state) throws InterpretationException
  {
    logger.debug("interpret() called.");
    jjtGetChild(0).interpret(state);
    state.stack[state.top] = getBoolean (state.stack[state.top]); // Coerce into a Boolean

    // A true left value stays on the stack as the result, and the right child, with any lookups or
    // errors it would cause, is skipped.
    if ( (Boolean)(state.stack[state.top]) == false) {
      jjtGetChild(1).interpret(state);
      state.stack[state.top] = getBoolean (state.stack[state.top]); // Coerce into a Boolean
      // The left value is false on this path, so the result equals the right operand's coerced
      // value.
      state.stack[--state.top] = new Boolean (
	((Boolean)(state.stack[state.top])).booleanValue() ||
	((Boolean)(state.stack[state.top+1])).booleanValue() );
    }
  }
}
