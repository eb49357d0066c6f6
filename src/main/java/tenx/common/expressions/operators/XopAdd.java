package tenx.common.expressions.operators;

/**
 * '+': adds two numbers, or joins the two sides as text when either side is text.
 */
public class XopAdd extends XopBase {

	public XopAdd() {
		super(5);
	}

	@Override
	public Object apply(Object left, Object right) {
		if (left instanceof String || right instanceof String) {
			return String.valueOf(left) + right;
		}
		return ToNumber(left).add(ToNumber(right));
	}
}
