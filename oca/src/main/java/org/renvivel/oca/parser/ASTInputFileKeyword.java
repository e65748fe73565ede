package org.renvivel.oca.parser;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.UndefinedFITSValue;

public class ASTInputFileKeyword extends SimpleNode
{
  public String name;
  
  public ASTInputFileKeyword(int id) {
    super(id);
  }

  public ASTInputFileKeyword(OcaParser p, int id) {
    super(p, id);
  }


  public Object jjtAccept(OcaParserVisitor visitor, Object data) throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger (ASTInputFileKeyword.class);

  public void interpret(OCAState state) throws InterpretationException
  {
    logger.debug("interpret() called.");
    // As in ASTKeyword, a name the exemplar lacks becomes an UndefinedFITSValue, so the operators
    // see an undefined operand instead of null.
    Object val = state.inputFileSymtab.get(name);
    if (val == null) {
      logger.warn(getNodeLocationString() + "Input file keyword '" + name + "' not defined.");
      val = new UndefinedFITSValue();
    }
    state.stack[++(state.top)] = val;
  }
}
