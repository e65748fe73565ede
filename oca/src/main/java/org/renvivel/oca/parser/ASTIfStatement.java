/*
 * Runs an if with no else branch: child 0 is the condition, and children 1 onward, in order, are
 * the body.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;

public class ASTIfStatement extends SimpleNode {
  public ASTIfStatement(int id) {
    super(id);
  }

  public ASTIfStatement(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data) throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger (ASTIfStatement.class);

  public void interpret(OCAState state) throws InterpretationException
  {
    logger.debug("interpret() called.");
    int n_children = jjtGetNumChildren();
    jjtGetChild(0).interpret(state);
    // The post-decrement pops the condition, restoring the stack height whether or not the body
    // runs.
    if ( (Boolean)(state.stack[state.top--]) == true) {
      for (int i = 1; i<n_children; ++i) {
	jjtGetChild(i).interpret(state);
      }
    }
  }
}
