/*
 * Evaluates the '?=' operator, which is equality that treats an undefined operand as a match. Both
 * children push values and dispatch, given "possiblyEquals" and the two operands, replaces them
 * with one Boolean. Numbers compare by value, Strings and Booleans with equals, and an unsupported
 * type pair throws InterpretationException. interpret also counts every evaluation in
 * state.opCounter.
 */
package org.renvivel.oca.parser;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

public
class ASTPossiblyEquals extends SimpleNode {
    public int precedence() {
        return COMPARISON_PRECEDENCE;
    }

    public
    ASTPossiblyEquals(int id) {
        super(id);
    }

    public
    ASTPossiblyEquals(OcaParser p, int id) {
        super(p, id);
    }

    /** Accept the visitor. **/
    public
    Object
    jjtAccept(OcaParserVisitor visitor, Object data)
            throws OcaVisitorException {
        return visitor.visit(this, data);
    }

    static Logger logger = Logger.getLogger(ASTPossiblyEquals.class);

    Object possiblyEquals(
        Object op1, Object op2
    ) throws InterpretationException {
        String msg = getNodeLocationString()
            +"Operator '?=' may not be used for \""
            +TypedHeaderCard.findFITSTypeString(op1)
            +" ?= "+TypedHeaderCard.findFITSTypeString(op2)+"\".";
        logger.error(msg);
        throw new InterpretationException(msg);
    }
    /**
     * Unlike '!=' and the arithmetic operators, an undefined operand here gives true and is logged
     * only at debug level, so a missing keyword never rules a candidate out.
     */
    Boolean possiblyEquals(
        UndefinedFITSValue op1,
        Object op2
    ) {
        String msg = getNodeLocationString()
            +"Operator '?=' used with undefined operand: \""
            +TypedHeaderCard.findFITSTypeString(op1)
            +" ?= "+TypedHeaderCard.findFITSTypeString(op2)+"\".";
        logger.debug(msg);
        return new Boolean(true);
    }
    Boolean possiblyEquals(
        Object op1,
        UndefinedFITSValue op2
    ) {
        String msg = getNodeLocationString()
            +"Operator '?=' used with undefined operand: \""
            +TypedHeaderCard.findFITSTypeString(op1)
            +" ?= "+TypedHeaderCard.findFITSTypeString(op2)+"\".";
        logger.debug(msg);
        return new Boolean(true);
    }

    Boolean possiblyEquals(
        BigDecimal op1, BigDecimal op2
    ) {
        // compareTo ignores scale, so 1.50 ?= 1.5 gives true.
        return new Boolean(op1.compareTo(op2) == 0);
    }
    /**
     * The integer is widened to BigDecimal with a warning, so 3.0 ?= 3 gives true.
     */
    Boolean possiblyEquals(
        BigDecimal op1, BigInteger op2
    ) {
        logger.warn(
            getNodeLocationString()
            +"Performing '"+TypedHeaderCard.findFITSTypeString(op1)
            +" ?= "+TypedHeaderCard.findFITSTypeString(op2)+"'."
        );
        BigDecimal o2 = new BigDecimal(op2);
        return new Boolean(op1.compareTo(o2) == 0);
    }
    Boolean possiblyEquals(
        BigInteger op1, BigDecimal op2
    ) {
        logger.warn(
            getNodeLocationString()
            +"Performing '"+TypedHeaderCard.findFITSTypeString(op1)
            +" ?= "+TypedHeaderCard.findFITSTypeString(op2)+"'."
        );
        BigDecimal o1 = new BigDecimal(op1);
        return new Boolean(o1.compareTo(op2) == 0);
    }
    Boolean possiblyEquals(
        BigInteger op1, BigInteger op2
    ) {
        return new Boolean(op1.equals(op2));
    }

    Boolean possiblyEquals(
        String op1, String op2
    ) {
        // Exact, case-sensitive match: "abc" ?= "ABC" gives false.
        return new Boolean(op1.equals(op2));
    }

    Boolean possiblyEquals(
        Boolean op1, Boolean op2
    ) {
        return new Boolean(op1.equals(op2));
    }

    public void interpret(OCAState state) throws InterpretationException {
        logger.debug("interpret() called.");
        // Incremented once per evaluation and before the children run, so it counts the operator
        // even when dispatch later throws.
        state.opCounter += 1;

        jjtGetChild(0).interpret(state);
        jjtGetChild(1).interpret(state);

        // top drops by one before the operands are read: stack[top] is the left value,
        // stack[top+1] the right, and the Boolean overwrites the left slot.
        state.stack[--state.top] = dispatch(
            this.getClass(),"possiblyEquals",
            new Object[] {state.stack[state.top],state.stack[state.top+1]}
        );
    }
}
