/*
 * Subtracts BigDecimal operands at precedence 5; text operands throw, unlike '+', which joins
 * them.
 */
package tenx.common.expressions.operators;

/**
 * '-': subtracts two numbers.
 */
public class XopSubtract extends XopBase {

	public XopSubtract() {
		super(5);
	}

	@Override
	public Object apply(Object left, Object right) {
		return ToNumber(left).subtract(ToNumber(right));
	}
}
