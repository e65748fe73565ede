/*
 * Implements 'like', a whole-string match where '%' stands for any run of characters and '%%' for
 * a literal percent sign. With two String operands, escapeForRegex escapes the pattern,
 * convertToRegex rewrites its wildcards into a Java regex, and String.matches applies it to the
 * left operand. An undefined operand gives false, and any other type throws.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

public class ASTLike extends SimpleNode
{
  public ASTLike(int id) {
    super(id);
  }

  public ASTLike(OcaParser p, int id) {
    super(p, id);
  }


  public Object jjtAccept(OcaParserVisitor visitor, Object data) throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  public int precedence() { return(COMPARISON_PRECEDENCE); }

  static Logger logger = Logger.getLogger (ASTLike.class);

  private String escapeForRegex(String str)
  {
    // '%' is absent from this set, so it passes through unescaped for convertToRegex to rewrite;
    // each listed character gets a backslash, so "a.b" becomes "a\.b".
    String toBeEscaped = "\\[]^-&.{}$?*+,|():=!<>";
    int len = str.length();
    StringBuffer sb = new StringBuffer (len);
    for (int i=0; i<len; ++i) {
      char ch = str.charAt(i);
      if (toBeEscaped.indexOf(ch) >= 0) sb.append('\\');
      sb.append(ch);
    }
    return (sb.toString());
  }

  private String convertToRegex(String str)
  {
    // Escape everything:
    String str1 = escapeForRegex(str);

    // Transform "%" to ".*" and "%%" to "%", then force matching
    // against the whole string:
    int len = str1.length();
    StringBuffer sb = new StringBuffer (len);
    sb.append("\\A");
    for (int i=0; i<len; ++i) {
      char ch = str1.charAt(i);
      // The pattern "NGC%%1%" becomes "\ANGC%1.*\z": the doubled '%' collapses to one literal, the
      // ++i keeps the second '%' from being read again, and the lone final '%' becomes ".*".
      if (ch == '%') {
	if (i+1<len && str1.charAt(i+1)=='%') {
	  sb.append('%');
	  ++i;
	} else {
	  sb.append(".*");
	}
      } else {
	sb.append(ch);
      }
    }
    sb.append("\\z");
    return (sb.toString());
  }

  // Non-defined combinations of operands:
  // These are the masks (x is any valid type):
  // x like Nondefined
  // Nondefined like x

  Object like(Object op1, Object op2) throws InterpretationException
  {
    String errmsg = getNodeLocationString() + "Operator 'like' may not be used " +
      "for \"" + TypedHeaderCard.findFITSTypeString(op1) + " like " +
      TypedHeaderCard.findFITSTypeString(op2) + "\".";
    logger.error(errmsg);
    throw new InterpretationException(errmsg);
  }

  Boolean like(Object op1, UndefinedFITSValue op2)
  {
    String errmsg = getNodeLocationString() + "Operator 'like' used with undefined operand: \"" +
      TypedHeaderCard.findFITSTypeString(op1) + " like " +
      TypedHeaderCard.findFITSTypeString(op2) + "\".";
    // Unlike the comparison nodes, an undefined operand here is logged only at debug level before
    // returning false.
    logger.debug(errmsg);
    return new Boolean(false);
  }

  Boolean like(UndefinedFITSValue op1, Object op2)
  {
    String errmsg = getNodeLocationString() + "Operator 'like' used with undefined operand: \"" +
      TypedHeaderCard.findFITSTypeString(op1) + " like " +
      TypedHeaderCard.findFITSTypeString(op2) + "\".";
    logger.debug(errmsg);
    return new Boolean(false);
  }

  // Defined combinations of operands:
  // These are the masks (x is any valid type):
  // String like String

  Boolean like(String op1, String op2)
  {
    // The right operand is the pattern and the left is the subject, so "NGC 224" like "NGC%" is
    // true.
    return (new Boolean (op1.matches (convertToRegex(op2))) );
  }

  // Interpreter

  public void interpret(OCAState state) throws InterpretationException
  {
    logger.debug("interpret() called.");
    jjtGetChild(0).interpret(state);
    jjtGetChild(1).interpret(state);
    state.stack[--state.top] = dispatch (this.getClass(), "like",
	new Object[] { state.stack[state.top], state.stack[state.top+1] } );
  }
}
