package tenx.common.expressions.functions;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import tenx.common.BaseRuntimeState;

/**
 * The base of an expression function. Expression makes a new instance from its class for every
 * call, hands it the states and executes it with the evaluated arguments.
 */
public abstract class XfnBase {

	private Map<String, BaseRuntimeState> _states;

	public XfnBase setStates(Map<String, BaseRuntimeState> states) {
		_states = states;
		return this;
	}

	/**
	 * @return the state under key
	 * @throws IllegalStateException when no state of that type is under key
	 */
	protected <T extends BaseRuntimeState> T getState(String key, Class<T> type) {
		BaseRuntimeState state = _states.get(key);
		if (!type.isInstance(state)) {
			throw new IllegalStateException(getClass().getSimpleName() + " needs the state '" + key + "'!");
		}
		return type.cast(state);
	}

	/**
	 * @throws IllegalArgumentException unless there are from min to max arguments
	 */
	protected void throwIfArgumentCountNotIn(List<Object> args, int min, int max) {
		if (args.size() < min || args.size() > max) {
			throw new IllegalArgumentException(getClass().getSimpleName() + " takes " + min
					+ (min == max ? "" : " to " + max) + " argument(s), not " + args.size() + "!");
		}
	}

	/**
	 * @return the argument as a whole number
	 */
	protected static int ToInt(Object arg) {
		if (!(arg instanceof BigDecimal)) {
			throw new IllegalArgumentException("'" + arg + "' is not a whole number!");
		}
		return ((BigDecimal) arg).intValueExact();
	}

	/**
	 * @param args the evaluated arguments: numbers as BigDecimal, text as String
	 * @return the result: a Number of any type, a String or a Boolean
	 */
	public abstract Object execute(List<Object> args) throws Exception;
}
