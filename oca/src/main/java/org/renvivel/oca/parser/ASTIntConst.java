/*
 * Pushes the integer literal stored in value onto state.stack unchanged. Because it is a
 * BigInteger, comparison nodes route it to their BigInteger overloads, or widen it when it meets a
 * BigDecimal.
 */
package org.renvivel.oca.parser;

import java.math.BigInteger;

import org.apache.log4j.Logger;

public class ASTIntConst extends SimpleNode
{
  public ASTIntConst(int id) {
    super(id);
  }

  public ASTIntConst(OcaParser p, int id) {
    super(p, id);
  }


  public Object jjtAccept(OcaParserVisitor visitor, Object data) throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  public BigInteger value;

  static Logger logger = Logger.getLogger (ASTIntConst.class);

  public void interpret(OCAState state) throws InterpretationException
  {
    logger.debug("interpret() called.");
    state.stack[++(state.top)] = value;
  }
}
