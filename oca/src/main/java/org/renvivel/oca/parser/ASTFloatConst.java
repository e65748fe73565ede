/*
 * Pushes a constant floating-point value, held as a BigDecimal, onto the interpreter stack when
 * interpreted.
 */
package org.renvivel.oca.parser;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

public class ASTFloatConst extends SimpleNode {

    static Logger logger = 
        Logger.getLogger(ASTFloatConst.class);  

    public BigDecimal value;

    public ASTFloatConst(int id) {
        super(id);
    }

    public ASTFloatConst(OcaParser parser, int id) {
        super(parser, id);
    }

    /** Accept the visitor. **/
    public Object jjtAccept(OcaParserVisitor visitor, Object data) 
    throws OcaVisitorException {
        return visitor.visit(this, data);
    }

    public void interpret(OCAState state) 
    throws InterpretationException {
        logger.debug("interpret() called.");

        // Pre-increment moves top to the next slot before storing, so top then indexes this value;
        // binary operators such as addition read it as their right operand.
        state.stack[++state.top] = value;
    }

}
