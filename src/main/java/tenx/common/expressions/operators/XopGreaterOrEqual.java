package tenx.common.expressions.operators;

/**
 * '>=': compares two numbers or two texts.
 */
public class XopGreaterOrEqual extends XopBase {

	public XopGreaterOrEqual() {
		super(4);
	}

	@Override
	public Object apply(Object left, Object right) {
		return Compare(left, right) >= 0;
	}
}
