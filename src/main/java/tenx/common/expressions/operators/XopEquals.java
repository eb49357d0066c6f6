package tenx.common.expressions.operators;

import java.util.Objects;

/**
 * '==': true when both sides are the same number, text or boolean.
 */
public class XopEquals extends XopBase {

	public XopEquals() {
		super(3);
	}

	@Override
	public Object apply(Object left, Object right) {
		return Objects.equals(left, right);
	}
}
