/*
 * Runs an action rule by name: the name is looked up among the root node's association rules when
 * interpreted, and the found rule is interpreted against the caller's state, so its effects land
 * in that same OCAState.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;

public class ASTExecute extends SimpleNode {

    static Logger logger = 
        Logger.getLogger(ASTExecute.class);  
	
    public String name;

    public ASTExecute(int id) {
        super(id);
    }

    public ASTExecute(OcaParser parser, int id) {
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

        // The lookup happens on every interpretation rather than at parse time; the cast fails if
        // the stored entry is not an ASTActionRule.
        ASTActionRule rule = (ASTActionRule)getRoot().getModifiableAssociationRules().get(name);
        // An unknown name raises an InterpretationException that carries the node location.
        if (rule==null) {
            String msg = getNodeLocationString()+
                         "Action '"+
                         name+
                         "' not defined.";
            logger.error(msg); 
            throw new InterpretationException(msg);
        }

        rule.interpret(state);
    }
}
