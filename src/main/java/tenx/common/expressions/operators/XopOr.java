package tenx.common.expressions.operators;

/**
 * '||': logical or of two booleans.
 */
public class XopOr extends XopBase {

	public XopOr() {
		super(1);
	}

	@Override
	public Object apply(Object left, Object right) {
		return ToBoolean(left) || ToBoolean(right);
	}
}
