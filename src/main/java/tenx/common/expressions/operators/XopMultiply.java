/*
 * Multiplies two BigDecimal operands exactly at precedence 6, binding tighter than + and -.
 */
package tenx.common.expressions.operators;

/**
 * '*': multiplies two numbers.
 */
public class XopMultiply extends XopBase {

	public XopMultiply() {
		super(6);
	}

	@Override
	public Object apply(Object left, Object right) {
		return ToNumber(left).multiply(ToNumber(right));
	}
}
