/*
 * Evaluates the '!=' operator: both children push their values and dispatch, given the name
 * "notEquals" and the two operands, leaves one Boolean on the operand stack in their place. The
 * overloads compare numbers by value, and Strings and Booleans with equals. An undefined operand
 * gives false with a warning. Any other type pair throws InterpretationException.
 */
package org.renvivel.oca.parser;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

public
class ASTNotEquals extends SimpleNode {
    public int precedence() {
        return COMPARISON_PRECEDENCE;
    }

    public
    ASTNotEquals(int id) {
        super(id);
    }

    public
    ASTNotEquals(OcaParser p, int id) {
        super(p, id);
    }

    /** Accept the visitor. **/
    public
    Object
    jjtAccept(OcaParserVisitor visitor, Object data)
            throws OcaVisitorException {
        return visitor.visit(this, data);
    }

    static Logger logger = Logger.getLogger(ASTNotEquals.class);

    Object notEquals(
        Object op1, Object op2
    ) throws InterpretationException {
        String msg = getNodeLocationString()
            +"Operator '!=' may not be used for \""
            +TypedHeaderCard.findFITSTypeString(op1)
            +" != "+TypedHeaderCard.findFITSTypeString(op2)+"\".";
        logger.error(msg);
        throw new InterpretationException(msg);
    }
    /**
     * An undefined operand gives false rather than an error, so a condition built on a missing
     * keyword counts as not different.
     */
    Boolean notEquals(
        UndefinedFITSValue op1,
        Object op2
    ) {
        String msg = getNodeLocationString()
            +"Operator '!=' used with undefined operand: \""
            +TypedHeaderCard.findFITSTypeString(op1)
            +" != "+TypedHeaderCard.findFITSTypeString(op2)+"\".";
        logger.warn(msg);
        return new Boolean(false);
    }
    Boolean notEquals(
        Object op1,
        UndefinedFITSValue op2
    ) {
        String msg = getNodeLocationString()
            +"Operator '!=' used with undefined operand: \""
            +TypedHeaderCard.findFITSTypeString(op1)
            +" != "+TypedHeaderCard.findFITSTypeString(op2)+"\".";
        logger.warn(msg);
        return new Boolean(false);
    }

    Boolean notEquals(
        BigDecimal op1, BigDecimal op2
    ) {
        // compareTo ignores scale, so 2.0 != 2.00 gives false, while BigDecimal.equals would call
        // these two values different.
        return new Boolean(op1.compareTo(op2) != 0);
    }
    Boolean notEquals(
        BigDecimal op1, BigInteger op2
    ) {
        // The integer is widened to BigDecimal before comparing, so 2 != 2.0 gives false; the
        // warning records the mixed comparison.
        logger.warn(
            getNodeLocationString()
            +"Performing '"+TypedHeaderCard.findFITSTypeString(op1)
            +" != "+TypedHeaderCard.findFITSTypeString(op2)+"'."
        );
        BigDecimal o2 = new BigDecimal(op2);
        return new Boolean(op1.compareTo(o2) != 0);
    }
    Boolean notEquals(
        BigInteger op1, BigDecimal op2
    ) {
        logger.warn(
            getNodeLocationString()
            +"Performing '"+TypedHeaderCard.findFITSTypeString(op1)
            +" != "+TypedHeaderCard.findFITSTypeString(op2)+"'."
        );
        BigDecimal o1 = new BigDecimal(op1);
        return new Boolean(o1.compareTo(op2) != 0);
    }
    Boolean notEquals(
        BigInteger op1, BigInteger op2
    ) {
        // BigInteger.equals compares values only, since a BigInteger has no scale.
        return new Boolean(!op1.equals(op2));
    }

    Boolean notEquals(
        String op1, String op2
    ) {
        // String comparison is case-sensitive and exact, so "ABC" != "abc" gives true.
        return new Boolean(!op1.equals(op2));
    }

    Boolean notEquals(
        Boolean op1, Boolean op2
    ) {
        return new Boolean(!op1.equals(op2));
    }

    public void interpret(OCAState state) throws InterpretationException {
        logger.debug("interpret() called.");
        jjtGetChild(0).interpret(state);
        jjtGetChild(1).interpret(state);

        // Same stack discipline as the other binary operators: top is decremented before the
        // operands are read, so stack[top] is the left value and stack[top+1] the right, and the
        // Boolean overwrites the left slot.
        state.stack[--state.top] = dispatch(
            this.getClass(),"notEquals",
            new Object[] {state.stack[state.top],state.stack[state.top+1]}
        );
    }
}
