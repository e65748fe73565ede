/*
 * Assigns a product keyword: evaluates the expression in child 1 onto the operand stack, pops it,
 * and stores it in state.symtab under the name held by the ASTProductKeyword in child 0.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;

public
class ASTProductKeywordDefinition extends SimpleNode {

    public
    ASTProductKeywordDefinition(int id) {
        super(id);
    }

    public
    ASTProductKeywordDefinition(OcaParser p, int id) {
        super(p, id);
    }

    /** Accept the visitor. **/
    public
    Object
    jjtAccept(OcaParserVisitor visitor, Object data)
            throws OcaVisitorException {
        return visitor.visit(this, data);
    }

    static Logger logger = Logger.getLogger(ASTProductKeywordDefinition.class);
    public void interpret(OCAState state) throws InterpretationException {
        logger.debug("interpret() called.");
        // Only child 1 is evaluated. The target keyword is read by name and not interpreted, so an
        // assignment never looks up its own target.
        jjtGetChild(1).interpret(state);
        state.symtab.put(
            ((ASTProductKeyword)jjtGetChild(0)).name,
            state.stack[state.top--]
        );
    }
}
