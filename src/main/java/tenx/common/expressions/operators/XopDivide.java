/*
 * Divides BigDecimals with DECIMAL128 rounding at precedence 6, so 1/3 yields 34 threes instead of
 * throwing.
 */
package tenx.common.expressions.operators;

import java.math.MathContext;

/**
 * '/': divides two numbers, to 34 significant digits.
 */
public class XopDivide extends XopBase {

	public XopDivide() {
		super(6);
	}

	@Override
	public Object apply(Object left, Object right) {
		return ToNumber(left).divide(ToNumber(right), MathContext.DECIMAL128);
	}
}
