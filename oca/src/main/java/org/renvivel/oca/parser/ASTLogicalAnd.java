/*
 * Evaluates 'and' with short-circuiting: the left value, coerced by getBoolean, decides whether
 * the right child runs at all.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;

public class ASTLogicalAnd extends SimpleNode {
  public ASTLogicalAnd(int id) {
    super(id);
  }

  public ASTLogicalAnd(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data) throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  public int precedence() { return(LOGICAL_AND_PRECEDENCE); }

  static Logger logger = Logger.getLogger (ASTLogicalAnd.class);

  public void interpret(OCAState state) throws InterpretationException
  {
    logger.debug("interpret() called.");
    jjtGetChild(0).interpret(state);
    state.stack[state.top] = getBoolean (state.stack[state.top]); // Coerce into a Boolean

    // When the left value is false, it stays on the stack as the result, so both paths leave
    // exactly one value.
    if ( (Boolean)(state.stack[state.top]) == true) {
      jjtGetChild(1).interpret(state);
      state.stack[state.top] = getBoolean (state.stack[state.top]); // Coerce into a Boolean
      // --state.top makes stack[top] the left true and stack[top+1] the right value, and the
      // conjunction overwrites the left slot.
      state.stack[--state.top] = new Boolean (
	((Boolean)(state.stack[state.top])).booleanValue() &&
	((Boolean)(state.stack[state.top+1])).booleanValue() );
    }
  }
}
