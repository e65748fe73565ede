package org.renvivel.oca.parser;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

/**
 * Binary '==' node. Every non-throwing overload leaves a Boolean on the stack; unsupported type
 * pairs reach the throwing fallback.
 */
public class ASTEquals extends SimpleNode {

    static Logger logger = 
        Logger.getLogger(ASTEquals.class);  

    public ASTEquals(int id) {
        super(id);
    }

    public ASTEquals(OcaParser parser, int id) {
	super(parser, id);
    }

    /** Accept the visitor. **/
    public Object jjtAccept(OcaParserVisitor visitor, Object data) 
    throws OcaVisitorException {
	return visitor.visit(this, data);
    }

    public int precedence() {
        return COMPARISON_PRECEDENCE;
    }

    /** 
     * If the types have not a specialized equals() method throw an exception
     */
    Object equals(Object left, Object right) 
    throws InterpretationException {
        String msg = getNodeLocationString()+
                     "Operator '==' may not be used for \""+
                     TypedHeaderCard.findFITSTypeString(left)+
                     " == "+
                     TypedHeaderCard.findFITSTypeString(right)+"\".";
        logger.error(msg);
        throw new InterpretationException(msg);
    }

    /**
     * Undefined data is never equal to any other data type thus false is 
     * returned
     */
    Boolean equals(UndefinedFITSValue left, Object right) {
        String msg = getNodeLocationString()+
                     "Operator '==' used with undefined operand: \""+
                     TypedHeaderCard.findFITSTypeString(left)+
                     " == "+
                     TypedHeaderCard.findFITSTypeString(right)+"\".";
        // Comparing with an undefined value is logged only at debug level, while arithmetic on one
        // logs a warning.
        logger.debug(msg);
        return new Boolean(false);
    }

    /**
     * Undefined data is never equal to any other data type thus false is 
     * returned
     */
    Boolean equals(Object left, UndefinedFITSValue right) {
        String msg = getNodeLocationString()+
                     "Operator '==' used with undefined operand: \""+
                     TypedHeaderCard.findFITSTypeString(left)+
                     " == "+
                     TypedHeaderCard.findFITSTypeString(right)+"\".";
        logger.debug(msg);
        return new Boolean(false);
    }

    /**
     * Compare with compareTo() so 3.14==3.140000 is true
     *
     * Note: equals() of BigDecimal instances also compares the scale, so
     * 2 and 2.0 are not equal. Thus we rely on compareTo() instead 
     * of equals()
     */
    Boolean equals(BigDecimal left, BigDecimal right) {
        return new Boolean(left.compareTo(right)==0);
    }
    
    Boolean equals(BigDecimal left, BigInteger right) {
        logger.warn(getNodeLocationString()+
                    "Performing '"+
                    TypedHeaderCard.findFITSTypeString(left)+
                    " == "+
                    TypedHeaderCard.findFITSTypeString(right)+
                    "'.");
        // The converted integer has scale 0, and compareTo ignores scale, so 2.0 == 2 is true.
        BigDecimal bdright = new BigDecimal(right);
        return new Boolean(left.compareTo(bdright)==0);
    }

    Boolean equals(BigInteger left, BigDecimal right) {
        logger.warn(getNodeLocationString()+
                    "Performing '"+
                    TypedHeaderCard.findFITSTypeString(left)+
                    " == "+
                    TypedHeaderCard.findFITSTypeString(right)+
                    "'.");
        BigDecimal bdleft = new BigDecimal(left);
        return new Boolean(bdleft.compareTo(right)==0);
    }

    /** 
     * The compareTo() method and the equals() methods are consistent.
     */
    Boolean equals(BigInteger left, BigInteger right) {
        return new Boolean(left.equals(right));
    }

    /**
     * String equality is exact and case-sensitive.
     */
    Boolean equals(String left, String right) {
        return new Boolean(left.equals(right));
    }

    /**
     * Of these operators, only '==' accepts Boolean operands; '+', '/' and '>' send booleans to
     * their throwing fallbacks.
     */
    Boolean equals(Boolean left, Boolean right) {
        return new Boolean(left.equals(right));
    }

    public void interpret(OCAState state) 
    throws InterpretationException {
        logger.debug("interpret() called.");

        state.opCounter++;
        jjtGetChild(0).interpret(state);
        jjtGetChild(1).interpret(state);
	// After --top, stack[top] is the left operand and stack[top+1] the right; the Boolean result
	// replaces both.
	state.stack[--state.top] = dispatch(getClass(), 
                                "equals", 
                                new Object[] {state.stack[state.top], state.stack[state.top+1]});
    }


}
