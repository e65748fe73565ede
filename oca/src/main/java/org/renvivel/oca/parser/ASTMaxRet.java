/*
 * Sets state.maxRet from the parsed value when interpreted. ASTSelectAssociateStatement caps its
 * matches at that limit and then resets it to 1, so this node must run before the statement it
 * limits.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;

public
class ASTMaxRet extends SimpleNode {
    /**
     * Boxed, so it can be null if the parser never set it; interpret copies whatever is here.
     */
    public Integer value;

    public
    ASTMaxRet(int id) {
        super(id);
    }

    public
    ASTMaxRet(OcaParser p, int id) {
        super(p, id);
    }

    /** Accept the visitor. **/
    public
    Object
    jjtAccept(OcaParserVisitor visitor, Object data)
            throws OcaVisitorException {
        return visitor.visit(this, data);
    }

    static Logger logger = Logger.getLogger(ASTMaxRet.class);
    public void interpret(OCAState state) throws InterpretationException {
        logger.debug("interpret() called.");
        state.maxRet = value;
    }
}
