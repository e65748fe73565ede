/*
 * Binds a meta keyword to an expression's value. Child 1 is evaluated onto the operand stack, then
 * that value is popped and stored in state.symtab under the name held by child 0.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;

public
class ASTMetaKeywordDefinition extends SimpleNode {

    public int precedence() {
        return COMPARISON_PRECEDENCE;
    }

    public
    ASTMetaKeywordDefinition(int id) {
        super(id);
    }

    public
    ASTMetaKeywordDefinition(OcaParser p, int id) {
        super(p, id);
    }

    /** Accept the visitor. **/
    public
    Object
    jjtAccept(OcaParserVisitor visitor, Object data)
            throws OcaVisitorException {
        return visitor.visit(this, data);
    }

    static Logger logger = Logger.getLogger(ASTMetaKeywordDefinition.class);
    public void interpret(OCAState state) throws InterpretationException {
        logger.debug("interpret() called.");
        // Child 0 is never interpreted, only cast to ASTMetaKeyword to read its name, so defining
        // a keyword does not look it up or push it.
        jjtGetChild(1).interpret(state);
        state.symtab.put(
            ((ASTMetaKeyword)jjtGetChild(0)).name,
            state.stack[state.top--]
        );
    }
}
