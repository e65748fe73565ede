/*
 * Records the recipe chosen by the parsed rule in state.globRecipe and its parameters in
 * state.globRecipeParams. A later recipe node overwrites both.
 */
package org.renvivel.oca.parser;

import java.util.Vector;

import org.apache.log4j.Logger;

public
class ASTRecipe extends SimpleNode {
    public String name;
    /**
     * Starts empty for each node; the parser is expected to append the recipe's parameters before
     * interpretation.
     */
    public Vector params = new Vector();

    public
    ASTRecipe(int id) {
        super(id);
    }

    public
    ASTRecipe(OcaParser p, int id) {
        super(p, id);
    }

    /** Accept the visitor. **/
    public
    Object
    jjtAccept(OcaParserVisitor visitor, Object data)
            throws OcaVisitorException {
        return visitor.visit(this, data);
    }

    static Logger logger = Logger.getLogger(ASTRecipe.class);
    public void interpret(OCAState state) throws InterpretationException {
        logger.debug("interpret() called.");
        logger.debug("recipe "+name+params);
        state.globRecipe = name;
        // Assigns the node's own Vector reference, so later changes to params show through
        // state.globRecipeParams.
        state.globRecipeParams = params;
    }
}
