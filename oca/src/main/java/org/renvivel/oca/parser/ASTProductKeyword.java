/*
 * Pushes the value of a named product keyword from state.symtab onto the operand stack. It runs
 * while a product's table is current, or a candidate file's table during selection.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.UndefinedFITSValue;

public
class ASTProductKeyword extends SimpleNode {
    public String name;

    public
    ASTProductKeyword(int id) {
        super(id);
    }

    public
    ASTProductKeyword(OcaParser p, int id) {
        super(p, id);
    }

    /** Accept the visitor. **/
    public
    Object
    jjtAccept(OcaParserVisitor visitor, Object data)
            throws OcaVisitorException {
        return visitor.visit(this, data);
    }

    static Logger logger = Logger.getLogger(ASTProductKeyword.class);
    public void interpret(OCAState state) throws InterpretationException {
        logger.debug("interpret() called.");
        Object val = state.symtab.get(name);
        // A missing keyword logs a warning and pushes an UndefinedFITSValue, so enclosing
        // operators take their undefined-operand path instead of failing.
        if(val == null) {
            logger.warn(getNodeLocationString()+"Product keyword '"+name+"' not defined.");
            val = new UndefinedFITSValue();
        }
        // Exactly one value is pushed, matching the single pop done by definitions and binary
        // operators.
        state.stack[++state.top] = val;
    }
}
