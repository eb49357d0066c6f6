package tenx.common.expressions.operators;

/**
 * '%': the remainder of dividing two numbers.
 */
public class XopModulo extends XopBase {

	public XopModulo() {
		super(6);
	}

	@Override
	public Object apply(Object left, Object right) {
		return ToNumber(left).remainder(ToNumber(right));
	}
}
