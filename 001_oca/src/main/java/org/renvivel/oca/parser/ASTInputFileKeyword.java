package org.renvivel.oca.parser;

import org.apache.log4j.Logger;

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
    // Unlike ASTKeyword, an absent name is not replaced by an UndefinedFITSValue; whatever get
    // returns is pushed as is.
    state.stack[++(state.top)] = state.inputFileSymtab.get(name);
  }
}
