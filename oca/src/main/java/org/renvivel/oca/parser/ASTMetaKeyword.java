/*
 * Pushes the value of a named meta keyword, looked up in state.symtab, onto the interpreter's
 * operand stack for an enclosing operator or definition to consume.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.UndefinedFITSValue;

public
class ASTMetaKeyword extends SimpleNode {
    public String name;

    public
    ASTMetaKeyword(int id) {
        super(id);
    }

    public
    ASTMetaKeyword(OcaParser p, int id) {
        super(p, id);
    }

    /** Accept the visitor. **/
    public
    Object
    jjtAccept(OcaParserVisitor visitor, Object data)
            throws OcaVisitorException {
        return visitor.visit(this, data);
    }

    static Logger logger = Logger.getLogger(ASTMetaKeyword.class);
    public void interpret(OCAState state) throws InterpretationException {
        logger.debug("interpret() called.");
        Object val = state.symtab.get(name);
        // A missing name does not stop interpretation: it logs a warning and pushes an
        // UndefinedFITSValue, which the operators' undefined-operand overloads then handle.
        if(val == null) {
            logger.warn(getNodeLocationString()+"Metakeyword '"+name+"' not defined.");
            val = new UndefinedFITSValue();
        }
        // Pre-incrementing top puts the value one slot above the previous top, so every interpret
        // call leaves exactly one more entry on the stack.
        state.stack[++state.top] = val;
    }
}
