/*
 * Evaluates one expression string by precedence climbing over a shared cursor. evaluate resets the
 * cursor and calls parseBinary, which reads an operand through parseOperand and then folds in each
 * following operator whose precedence reaches its minimum, recursing for the right side.
 * parseOperand handles parentheses, text, number literals and names. A name becomes a call whose
 * arguments are parsed by parseBinary in turn and whose function class is instantiated for that
 * call and handed the states. Every number that an operator or function returns passes through
 * normalize, so results compare and print alike.
 */
package tenx.common.expressions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tenx.common.BaseRuntimeState;
import tenx.common.expressions.functions.XfnBase;
import tenx.common.expressions.operators.XopBase;
import tenx.common.utils.Snippets;
import tenx.common.utils.logs.Tracer;

/**
 * Evaluates an expression of number literals, double-quoted text literals (with \" and \\
 * escapes), function calls such as Name(arg, ...), the binary operators of the operator map and
 * parentheses. Numbers are BigDecimal without trailing zeros, so they print plainly.
 */
public class Expression {

	private static final String _className = "Expression";
	/**
	 * There is no sign or exponent, so "-3" fails as an operand with unexpected '-', and a
	 * negative number is written as 0-3.
	 */
	private static final Pattern _number = Pattern.compile("\\d+(\\.\\d+)?");
	private static final Pattern _name = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	private final Map<String, BaseRuntimeState> _states;
	private final HashMap<String, Class<? extends XfnBase>> _functionMap;
	private final HashMap<String, Class<? extends XopBase>> _operatorMap;
	private final List<String> _symbols;
	private final Tracer _t;
	/**
	 * The cursor over the text being evaluated is shared by every parse method; evaluate resets
	 * both fields, and being synchronized keeps two calls from moving one cursor.
	 */
	private String _text;
	private int _pos;

	public Expression(Map<String, BaseRuntimeState> states, HashMap<String, Class<? extends XfnBase>> functionMap,
			HashMap<String, Class<? extends XopBase>> operatorMap, String appName) {
		Snippets.ThrowIfNull(states, "states cannot be null!");
		Snippets.ThrowIfNullOrEmptyMap(functionMap, "functionMap cannot be null or empty!");
		Snippets.ThrowIfNullOrEmptyMap(operatorMap, "operatorMap cannot be null or empty!");
		Snippets.ThrowIfNullOrEmptyString(appName, "appName cannot be null or empty!");
		_states = states;
		_functionMap = functionMap;
		_operatorMap = operatorMap;

		// the longest symbol is tried first, so that "<=" is not read as "<"
		_symbols = new ArrayList<>(operatorMap.keySet());
		_symbols.sort(Comparator.comparingInt(String::length).reversed());

		_t = new Tracer(appName, _className);
	}

	/**
	 * @return the value of text: a BigDecimal, a String, a Boolean or what a function returns
	 * @throws IllegalArgumentException on an unknown function, an unknown operator or bad syntax
	 */
	public synchronized Object evaluate(String text) throws Exception {
		Snippets.ThrowIfNullOrEmptyString(text, "text cannot be null or empty!");
		_text = text;
		_pos = 0;

		Object result = parseBinary(0);
		// parseBinary stops at ')' or ',', so a stray one, as in "1)", is reported here.
		if (skipSpaces() < _text.length()) {
			throw syntaxError("unexpected '" + _text.charAt(_pos) + "'");
		}
		_t.debug("evaluate", text + " = " + result);
		return result;
	}

	private int skipSpaces() {
		while (_pos < _text.length() && Character.isWhitespace(_text.charAt(_pos))) {
			_pos++;
		}
		return _pos;
	}

	private IllegalArgumentException syntaxError(String what) {
		return new IllegalArgumentException("Bad syntax at position " + _pos + " of '" + _text + "': " + what + "!");
	}

	/**
	 * Reads operands joined by operators of at least minPrecedence.
	 */
	private Object parseBinary(int minPrecedence) throws Exception {
		Object left = parseOperand();
		while (skipSpaces() < _text.length() && _text.charAt(_pos) != ')' && _text.charAt(_pos) != ',') {
			int start = _pos;
			XopBase operator = readOperator();
			// Rewinding lets a caller with a lower minimum read this operator again.
			if (operator.getPrecedence() < minPrecedence) {
				_pos = start;
				break;
			}
			// Precedence + 1 makes equal operators apply left to right: in "8-3-2" the inner call
			// stops at the second '-', so 8-3 = 5 is taken first, then 5-2 = 3.
			Object right = parseBinary(operator.getPrecedence() + 1);
			left = normalize(operator.apply(left, right));
		}
		return left;
	}

	private XopBase readOperator() throws Exception {
		for (String symbol : _symbols) {
			if (_text.startsWith(symbol, _pos)) {
				_pos += symbol.length();
				// Each occurrence builds a fresh operator through its no-argument constructor.
				return _operatorMap.get(symbol).getDeclaredConstructor().newInstance();
			}
		}
		throw new IllegalArgumentException("Unknown operator at position " + _pos + " of '" + _text + "'!");
	}

	private Object parseOperand() throws Exception {
		if (skipSpaces() >= _text.length()) {
			throw syntaxError("an operand is missing");
		}
		char c = _text.charAt(_pos);
		if (c == '(') {
			_pos++;
			Object value = parseBinary(0);
			expect(')');
			return value;
		}
		if (c == '"') {
			return readText();
		}
		Matcher number = _number.matcher(_text).region(_pos, _text.length());
		if (number.lookingAt()) {
			_pos = number.end();
			return normalize(new BigDecimal(number.group()));
		}
		Matcher name = _name.matcher(_text).region(_pos, _text.length());
		if (name.lookingAt()) {
			_pos = name.end();
			// A name always starts a call: an unknown name throws, and a known one without '('
			// fails in expect.
			return call(name.group());
		}
		throw syntaxError("unexpected '" + c + "'");
	}

	private void expect(char c) {
		if (skipSpaces() >= _text.length() || _text.charAt(_pos) != c) {
			throw syntaxError("'" + c + "' expected");
		}
		_pos++;
	}

	private String readText() {
		StringBuilder sb = new StringBuilder();
		_pos++;
		while (_pos < _text.length() && _text.charAt(_pos) != '"') {
			char c = _text.charAt(_pos++);
			// A backslash takes the next character as it is, so \" gives a quote and \\ a
			// backslash; text that is never closed fails in expect.
			if (c == '\\' && _pos < _text.length()) {
				c = _text.charAt(_pos++);
			}
			sb.append(c);
		}
		expect('"');
		return sb.toString();
	}

	private Object call(String functionName) throws Exception {
		Class<? extends XfnBase> function = _functionMap.get(functionName);
		if (function == null) {
			throw new IllegalArgumentException("Unknown function '" + functionName + "' in '" + _text + "'!");
		}
		expect('(');
		List<Object> args = new ArrayList<>();
		// An empty list, as in RecordId(), passes no arguments.
		if (skipSpaces() < _text.length() && _text.charAt(_pos) == ')') {
			_pos++;
		} else {
			args.add(parseBinary(0));
			while (skipSpaces() < _text.length() && _text.charAt(_pos) == ',') {
				_pos++;
				args.add(parseBinary(0));
			}
			expect(')');
		}
		XfnBase instance = function.getDeclaredConstructor().newInstance();
		// Each call gets a fresh function instance that shares the same states map.
		return normalize(instance.setStates(_states).execute(args));
	}

	/**
	 * Numbers of any type become BigDecimal without trailing zeros and with a scale of at least 0.
	 */
	private static Object normalize(Object value) {
		if (value instanceof Number) {
			// Going through toString, a Double 2.0 gives 2, and 1000 strips to 1E+3, whose scale
			// of -3 is reset to 0 so that it prints 1000.
			BigDecimal number = new BigDecimal(value.toString()).stripTrailingZeros();
			return number.scale() < 0 ? number.setScale(0) : number;
		}
		return value;
	}
}
