package tenx.common.expressions.operators;

/**
 * '>': compares two numbers or two texts.
 */
public class XopGreaterThan extends XopBase {

	public XopGreaterThan() {
		super(4);
	}

	@Override
	public Object apply(Object left, Object right) {
		return Compare(left, right) > 0;
	}
}
