/*
 * Interprets a named action rule as a sequence: every child node is interpreted against the same
 * shared OCAState, so what earlier children leave in it, such as stack values, is visible to later
 * ones.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;

public class ASTActionRule extends SimpleNode {

    static Logger logger = 
        Logger.getLogger(ASTActionRule.class);  

    public String name;

    public ASTActionRule(int id) {
        super(id);
    }

    public ASTActionRule(OcaParser parser, int id) {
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

        // Children run in their stored order; a rule with no children does nothing.
        int n = jjtGetNumChildren();
        for (int i=0; i<n; i++) {
            jjtGetChild(i).interpret(state);
        }
    }
}
