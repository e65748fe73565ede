/*
 * Evaluates the '*' operator on the interpreter's operand stack. interpret evaluates both
 * children, each pushing one value, then hands the name "multiply" and both operands to dispatch,
 * whose result replaces them as one stack entry. The multiply overloads cover the operand type
 * pairs: BigInteger and BigDecimal products, an UndefinedFITSValue on either side giving an
 * undefined result with a warning, and the Object pair throwing InterpretationException for any
 * other combination.
 */
package org.renvivel.oca.parser;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

public
class ASTMultiplication extends SimpleNode {
    public int precedence() {
        return MULTIPLICATION_PRECEDENCE;
    }

    public
    ASTMultiplication(int id) {
        super(id);
    }

    public
    ASTMultiplication(OcaParser p, int id) {
        super(p, id);
    }

    /** Accept the visitor. **/
    public
    Object
    jjtAccept(OcaParserVisitor visitor, Object data)
            throws OcaVisitorException {
        return visitor.visit(this, data);
    }

    static Logger logger = Logger.getLogger(ASTMultiplication.class);

    /**
     * Catch-all for type pairs with no more specific overload, such as String or Boolean operands;
     * the message names both FITS types before the exception is thrown.
     */
    Object multiply(Object op1, Object op2) throws InterpretationException {
        String msg = getNodeLocationString()
            +"Operator '*' may not be used for \""
            +TypedHeaderCard.findFITSTypeString(op1)
            +" * "+TypedHeaderCard.findFITSTypeString(op2)+"\".";
        logger.error(msg);
        throw new InterpretationException(msg);
    }
    /**
     * An undefined operand does not stop evaluation: it becomes an undefined result, so the
     * undefined state flows up to the enclosing expression.
     */
    UndefinedFITSValue multiply(
        UndefinedFITSValue op1, Object op2
    ) {
        String msg = getNodeLocationString()
            +"Operator '*' used with undefined operand: \""
            +TypedHeaderCard.findFITSTypeString(op1)
            +" * "+TypedHeaderCard.findFITSTypeString(op2)+"\".";
        logger.warn(msg);
        return new UndefinedFITSValue();
    }
    UndefinedFITSValue multiply(
        Object op1, UndefinedFITSValue op2
    ) {
        String msg = getNodeLocationString()
            +"Operator '*' used with undefined operand: \""
            +TypedHeaderCard.findFITSTypeString(op1)
            +" * "+TypedHeaderCard.findFITSTypeString(op2)+"\".";
        logger.warn(msg);
        return new UndefinedFITSValue();
    }
    BigDecimal multiply(
        BigDecimal op1, BigDecimal op2
    ) {
        return op1.multiply(op2);
    }
    BigDecimal multiply(
        BigDecimal op1, BigInteger op2
    ) {
        // Mixed operands are widened to BigDecimal with a warning. The product's scale is the sum
        // of the operands' scales, so 1.5 * 2 gives 3.0.
        logger.warn(
            getNodeLocationString()
            +"Performing '"+TypedHeaderCard.findFITSTypeString(op1)
            +" * "+TypedHeaderCard.findFITSTypeString(op2)+"'."
        );
        return op1.multiply(new BigDecimal(op2));
    }
    BigDecimal multiply(
        BigInteger op1, BigDecimal op2
    ) {
        logger.warn(
            getNodeLocationString()
            +"Performing '"+TypedHeaderCard.findFITSTypeString(op1)
            +" * "+TypedHeaderCard.findFITSTypeString(op2)+"'."
        );
        return (new BigDecimal(op1)).multiply(op2);
    }
    /**
     * Two integers stay BigInteger, whose product has no fixed size and so does not overflow.
     */
    BigInteger multiply(
        BigInteger op1, BigInteger op2
    ) {
        return op1.multiply(op2);
    }

    public void interpret(OCAState state) throws InterpretationException {
        logger.debug("interpret() called.");
        jjtGetChild(0).interpret(state);
        jjtGetChild(1).interpret(state);

        // Java evaluates the array index before the right side, so --top runs first. With the left
        // operand in slot 3 and the right in slot 4, top becomes 3, dispatch receives stack[3] and
        // stack[4], and the result overwrites slot 3.
        state.stack[--state.top] = dispatch(
            this.getClass(),"multiply",
            new Object[] {state.stack[state.top],state.stack[state.top+1]}
        );
    }
}
