package org.renvivel.oca.parser;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

/**
 * Binary '+' node. Each child leaves one value on the shared stack, and interpret() replaces the
 * two values with a result chosen by the operands' runtime types.
 */
public class ASTAddition extends SimpleNode {

    static Logger logger = 
        Logger.getLogger(ASTAddition.class);  

    public ASTAddition(int id) {
        super(id);
    }

    public ASTAddition(OcaParser parser, int id) {
	super(parser, id);
    }

    /** Accept the visitor. **/
    public Object jjtAccept(OcaParserVisitor visitor, Object data) 
    throws OcaVisitorException {
	return visitor.visit(this, data);
    }

    public int precedence() {
        return ADDITION_PRECEDENCE;
    }

    // If the arguments do not match any method signature
    // (because some types, for example Boolean, are not
    // supported) throw an exception
    Object add(Object left, Object right) 
    throws InterpretationException {
        String msg = getNodeLocationString()+
                     "Operator '+' may not be used for \""+
                     TypedHeaderCard.findFITSTypeString(left)+
                     " + "+
                     TypedHeaderCard.findFITSTypeString(right)+"\".";
        logger.error(msg);
        throw new InterpretationException(msg);
    }

    /** 
     * If the left operand is undefined the result is undefined too, 
     * because we do not know the operand type.
     */
    UndefinedFITSValue add(UndefinedFITSValue left, Object right) {
        String msg = getNodeLocationString()+
                     "Operator '+' used with undefined operand: \""+
                     TypedHeaderCard.findFITSTypeString(left)+
                     " + "+
                     TypedHeaderCard.findFITSTypeString(right)+"\".";
        logger.warn(msg);
        return new UndefinedFITSValue();
    }

    /** 
     * If the right operand is undefined the result is undefined too, 
     * because we do not know the operand type.
     */
    UndefinedFITSValue add(Object left, UndefinedFITSValue right) {
        String msg = getNodeLocationString()+
                     "Operator '+' used with undefined operand: \""+
                     TypedHeaderCard.findFITSTypeString(left)+
                     " + "+
                     TypedHeaderCard.findFITSTypeString(right)+"\".";
        logger.warn(msg);
        return new UndefinedFITSValue();
    }

    BigDecimal add(BigDecimal left, BigDecimal right) {
        return left.add(right);
    }

    /**
     * A method that performs a mixed operation 
     * (one operand is fixed point, one is floating point) 
     * carries out the operation in floating point.
     * The user is warned that a mixed operation is being performed.
     */
    BigDecimal add(BigDecimal left, BigInteger right) {
        logger.warn(getNodeLocationString()+
                    "Performing '"+
                    TypedHeaderCard.findFITSTypeString(left)+
                    " + "+
                    TypedHeaderCard.findFITSTypeString(right)+
                    "'.");
        // new BigDecimal(BigInteger) converts exactly with scale 0, so the sum keeps the decimal
        // operand's scale: 1.5 + 2 gives 3.5.
        return left.add(new BigDecimal(right));
    }

    BigDecimal add(BigInteger left, BigDecimal right) {
        logger.warn(getNodeLocationString()+
                    "Performing '"+
                    TypedHeaderCard.findFITSTypeString(left)+
                    " + "+
                    TypedHeaderCard.findFITSTypeString(right)+
                    "'.");
        return new BigDecimal(left).add(right); 
    }

    BigInteger add(BigInteger left, BigInteger right) {
        return left.add(right);
    }

    /**
     * Two strings are concatenated, so "AB" + "C" gives "ABC". A string mixed with a number has no
     * overload and reaches the throwing fallback.
     */
    String add(String left, String right) {
        return left+right;
    }

    public void interpret(OCAState state) 
    throws InterpretationException {
        logger.debug("interpret() called.");

        // The left child is interpreted first so that its value lies below the right one on the
        // stack.
        jjtGetChild(0).interpret(state);
        jjtGetChild(1).interpret(state);
	// --top runs before the right-hand side is read, so stack[top] is the left operand and
	// stack[top+1] the right. The result overwrites the left slot, leaving one value where two
	// were pushed.
	state.stack[--state.top] = dispatch(getClass(), 
                                "add", 
                                new Object[] {state.stack[state.top], state.stack[state.top+1]});
    }

}
