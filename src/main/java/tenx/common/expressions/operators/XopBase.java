package tenx.common.expressions.operators;

import java.math.BigDecimal;

/**
 * The base of a binary operator. Operators of higher precedence bind first; operators of the same
 * precedence apply left to right.
 */
public abstract class XopBase {

	private final int _precedence;

	protected XopBase(int precedence) {
		_precedence = precedence;
	}

	public int getPrecedence() {
		return _precedence;
	}

	/**
	 * @param left  a number as BigDecimal, a String or a Boolean
	 * @param right likewise
	 * @return the result
	 */
	public abstract Object apply(Object left, Object right);

	protected static BigDecimal ToNumber(Object value) {
		if (!(value instanceof BigDecimal)) {
			throw new IllegalArgumentException("'" + value + "' is not a number!");
		}
		return (BigDecimal) value;
	}

	protected static boolean ToBoolean(Object value) {
		if (!(value instanceof Boolean)) {
			throw new IllegalArgumentException("'" + value + "' is not a boolean!");
		}
		return (Boolean) value;
	}

	/**
	 * Compares two numbers or two texts.
	 */
	protected static int Compare(Object left, Object right) {
		if (left instanceof String && right instanceof String) {
			return ((String) left).compareTo((String) right);
		}
		return ToNumber(left).compareTo(ToNumber(right));
	}
}
