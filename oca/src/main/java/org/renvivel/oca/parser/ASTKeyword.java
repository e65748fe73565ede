/*
 * Pushes the value bound to name in state.symtab, or an UndefinedFITSValue when the lookup gives
 * null.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.UndefinedFITSValue;

public class ASTKeyword extends SimpleNode
{
  public String name;

  public ASTKeyword(int id) {
    super(id);
  }

  public ASTKeyword(OcaParser p, int id) {
    super(p, id);
  }


  public Object jjtAccept(OcaParserVisitor visitor, Object data) throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger (ASTKeyword.class);

  public void interpret(OCAState state) throws InterpretationException
  {
    logger.debug("interpret() called.");
    Object val = state.symtab.get(name);
    if (val == null) {
      logger.warn(getNodeLocationString() + "Keyword '" + name + "' not defined.");
      // The placeholder lets the operators' UndefinedFITSValue overloads handle the missing
      // keyword, and the comparisons then yield false.
      val = new UndefinedFITSValue();
    }
    state.stack[++state.top] = val;
  }
}
