/*
 * Evaluates the '%' operator: both children push values and dispatch, given "remainder" and the
 * two operands, puts one result in their place on the operand stack. Only two BigIntegers give a
 * number. An UndefinedFITSValue on either side gives an undefined result with a warning, and every
 * other pair, decimals included, throws InterpretationException.
 */
package org.renvivel.oca.parser;

import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

public
class ASTRemainder extends SimpleNode {
    public int precedence() {
        return MULTIPLICATION_PRECEDENCE;
    }

    public
    ASTRemainder(int id) {
        super(id);
    }

    public
    ASTRemainder(OcaParser p, int id) {
        super(p, id);
    }

    /** Accept the visitor. **/
    public
    Object
    jjtAccept(OcaParserVisitor visitor, Object data)
            throws OcaVisitorException {
        return visitor.visit(this, data);
    }

    static Logger logger = Logger.getLogger(ASTRemainder.class);

    /**
     * Reached for any pair without a more specific overload, including BigDecimal operands, so '%'
     * on decimal values is always an interpretation error.
     */
    Object remainder(Object op1, Object op2) throws InterpretationException {
        String msg = getNodeLocationString()
            +"Operator '%' may not be used for \""
            +TypedHeaderCard.findFITSTypeString(op1)
            +" % "+TypedHeaderCard.findFITSTypeString(op2)+"\".";
        logger.error(msg);
        throw new InterpretationException(msg);
    }
    /**
     * An undefined operand turns into an undefined result, logged as a warning, so the expression
     * keeps evaluating.
     */
    UndefinedFITSValue remainder(
        UndefinedFITSValue op1,
        Object op2
    ) {
        String msg = getNodeLocationString()
            +"Operator '%' used with undefined operand: \""
            +TypedHeaderCard.findFITSTypeString(op1)
            +" % "+TypedHeaderCard.findFITSTypeString(op2)+"\".";
        logger.warn(msg);
        return new UndefinedFITSValue();
    }
    UndefinedFITSValue remainder(
        Object op1,
        UndefinedFITSValue op2
    ) {
        String msg = getNodeLocationString()
            +"Operator '%' used with undefined operand: \""
            +TypedHeaderCard.findFITSTypeString(op1)
            +" % "+TypedHeaderCard.findFITSTypeString(op2)+"\".";
        logger.warn(msg);
        return new UndefinedFITSValue();
    }
    BigInteger remainder(
        BigInteger op1, BigInteger op2
    ) {
        // BigInteger.remainder takes the sign of the dividend, so -7 % 3 gives -1 and 7 % -3 gives
        // 1. A zero divisor makes it throw ArithmeticException.
        return op1.remainder(op2);
    }

    public void interpret(OCAState state) throws InterpretationException {
        logger.debug("interpret() called.");
        jjtGetChild(0).interpret(state);
        jjtGetChild(1).interpret(state);

        // top is decremented before the operands are read, so stack[top] is the dividend and
        // stack[top+1] the divisor; the result overwrites the dividend's slot.
        state.stack[--state.top] = dispatch(
            this.getClass(),"remainder",
            new Object[] {state.stack[state.top],state.stack[state.top+1]}
        );
    }
}
