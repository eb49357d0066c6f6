package tenx.common.expressions.operators;

/**
 * '&&': logical and of two booleans.
 */
public class XopAnd extends XopBase {

	public XopAnd() {
		super(2);
	}

	@Override
	public Object apply(Object left, Object right) {
		return ToBoolean(left) && ToBoolean(right);
	}
}
