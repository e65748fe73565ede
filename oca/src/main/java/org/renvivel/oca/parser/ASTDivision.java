package org.renvivel.oca.parser;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

public class ASTDivision extends SimpleNode {

    static Logger logger = 
        Logger.getLogger(ASTDivision.class);  

    /** 
     * For floating point numbers (i.e. BigDecimal's) to carry out divisions 
     * must be specified the scale of the result of a division (i.e. the number of
     * decimal digit).
     */
    private static int FITS_PRECISION = 20;

    public ASTDivision(int id) {
        super(id);
    }

    public ASTDivision(OcaParser parser, int id) {
	super(parser, id);
    }

    /** Accept the visitor. **/
    public Object jjtAccept(OcaParserVisitor visitor, Object data) 
    throws OcaVisitorException {
	return visitor.visit(this, data);
    }

    public int precedence() {
        return MULTIPLICATION_PRECEDENCE;
    }

    /**
     * Gives the decimal exponent of the leading digit: the digit count of the unscaled value, less
     * one (less two when negative, because the string includes '-'), less the scale. 123.45 gives
     * 5-1-2 = 2, -0.05 gives 2-2-2 = -2, and any zero gives -scale.
     */
    private int exponent(BigDecimal x) {
        int d =  x.unscaledValue().toString().length();
        if (x.signum() < 0) {
            d -= 2;
        } else {
            d -= 1;
        }
        return d - x.scale();
    }

    /**
     * Picks a scale that leaves about FITS_PRECISION significant digits in x/y. For 123.45 / 0.05
     * the scale is -2-2+20 = 16, so the quotient 2469 carries 4+16 = 20 digits. The result is
     * clamped at 0, so a very large quotient still keeps all its integer digits.
     */
    private int divisionScale(BigDecimal x, BigDecimal y) {
        int ret = exponent(y) - exponent(x) + FITS_PRECISION;
        if (ret < 0) {
            ret = 0;
        }
        return ret ;
    }    

    // If the arguments do not match any method signature
    // (because some types, for example String, are not
    // supported) throw an exception
    Object divide(Object left, Object right) 
    throws InterpretationException {
        String msg = getNodeLocationString()+
                     "Operator '/' may not be used for \""+
                     TypedHeaderCard.findFITSTypeString(left)+
                     " / "+
                     TypedHeaderCard.findFITSTypeString(right)+
                     "\".";
        logger.error(msg);
        throw new InterpretationException(msg);
    }

    /** 
     * If the left operand is undefined the result is undefined too, 
     * because we do not know the operand type.
     */
    UndefinedFITSValue divide(UndefinedFITSValue arg1, Object arg2) {
        String msg = getNodeLocationString()+
                     "Operator '/' used with undefined operand: \""+
                     TypedHeaderCard.findFITSTypeString(arg1)+
                     " / "+
                     TypedHeaderCard.findFITSTypeString(arg2)+"\".";
        logger.warn(msg);
        return new UndefinedFITSValue();
    }

    /** 
     * If the right operand is undefined the result is undefined too, 
     * because we do not know the operand type.
     */
    UndefinedFITSValue divide(Object arg1, UndefinedFITSValue arg2) {
        String msg = getNodeLocationString()+
                     "Operator '/' used with undefined operand: \""+
                     TypedHeaderCard.findFITSTypeString(arg1)+
                     " / "+
                     TypedHeaderCard.findFITSTypeString(arg2)+"\".";
        logger.warn(msg);
        return new UndefinedFITSValue();
    }

    BigDecimal divide(BigDecimal arg1, BigDecimal arg2) {
        // Rounds half away from zero at the computed scale. A zero divisor makes BigDecimal.divide
        // throw ArithmeticException, not InterpretationException.
        return arg1.divide(arg2, divisionScale(arg1, arg2), BigDecimal.ROUND_HALF_UP);
    }

    BigDecimal divide(BigDecimal arg1, BigInteger arg2) {
        logger.warn(getNodeLocationString()+
                    "Performing '"+
                    TypedHeaderCard.findFITSTypeString(arg1)+
                    " / "+
                    TypedHeaderCard.findFITSTypeString(arg2)+
                    "'.");
        // The divisor is converted first so that divisionScale can measure both operands as
        // BigDecimal.
        BigDecimal bdarg2 = new BigDecimal(arg2);
        return arg1.divide(
                           bdarg2, 
                           divisionScale(arg1,  bdarg2),
                           BigDecimal.ROUND_HALF_UP);
    }

    BigDecimal divide(BigInteger arg1, BigDecimal arg2) {
        logger.warn(getNodeLocationString()+
                    "Performing '"+
                    TypedHeaderCard.findFITSTypeString(arg1)+
                    " / "+
                    TypedHeaderCard.findFITSTypeString(arg2)+
                    "'.");
        BigDecimal bdarg1 = new BigDecimal(arg1);
        return bdarg1.divide(
                           arg2, 
                           divisionScale(bdarg1, arg2), BigDecimal.ROUND_HALF_UP);
    }

    BigInteger divide(BigInteger arg1, BigInteger arg2) {
        // Integer division truncates toward zero: 7/2 gives 3 and -7/2 gives -3. A zero divisor
        // throws ArithmeticException.
        return arg1.divide(arg2);
    }

    public void interpret(OCAState state) 
    throws InterpretationException {
        logger.debug("interpret() called.");

        jjtGetChild(0).interpret(state);
        jjtGetChild(1).interpret(state);
	// After --top, stack[top] is the dividend and stack[top+1] the divisor; the quotient takes the
	// dividend's slot.
	state.stack[--state.top] = dispatch(getClass(), 
                                "divide", 
                                new Object[] {state.stack[state.top], state.stack[state.top+1]});
    }

}
