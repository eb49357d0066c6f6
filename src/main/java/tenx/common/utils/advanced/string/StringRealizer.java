/*
 * Expands placeholder tokens in a template string in three passes: ###key### is replaced from the
 * additional-info map, ***format*** with the current date and time in that format, and
 * @@@expression@@@ with the value of an Expression built from the states and the function and
 * operator maps. The passes repeat until the string stops changing or a pass budget set by
 * realize(int) is used up. Callers chain newString(), the put and set methods, realize() and then
 * getRealizedString(); once realize() has run, the put, remove and clear methods throw until
 * newString() is called again.
 */
package tenx.common.utils.advanced.string;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import tenx.common.BaseRuntimeState;
import tenx.common.expressions.Expression;
import tenx.common.expressions.functions.XfnBase;
import tenx.common.expressions.operators.XopBase;
import tenx.common.utils.Snippets;
import tenx.common.utils.datetime.DateTimeUtilities;

public class StringRealizer {

	private Map<String, BaseRuntimeState> _states;
	private Map<String, String> _additionalInfo;
	private HashMap<String, Class<? extends XfnBase>> _functionMap;
	private HashMap<String, Class<? extends XopBase>> _operatorMap;

	private String _realizedString;
	private String _unrealizedString;
	/**
	 * Null means passes repeat until the string is stable; otherwise it caps the changing passes,
	 * so realize(1) runs one pass (count drops to 0 and the next call returns at the <= 0 check)
	 * and realize(0) runs none.
	 */
	private Integer _realizationCount;
	/**
	 * Once true, realize() does no further work and the put, remove and clear methods throw.
	 */
	private boolean _realized;
	private String _appName;

	public StringRealizer(String appName) {
		_realized = false;

		Snippets.ThrowIfNullOrEmptyString(appName, "appName cannot be null or empty!!");
		_appName = appName;

		_states = new HashMap<String, BaseRuntimeState>();
		_additionalInfo = new HashMap<String, String>();
		_realizedString = null;
		_realizationCount = null;
	}

	public StringRealizer newString() {
		_unrealizedString = "";
		_realizedString = "";
		// Must be reset before the clear calls below, because they throw while _realized is true.
		_realized = false;

		clearAllAdditionalInfo();
		clearAllStates();

		return this;
	}

	private void throwIfRealized() {
		if (_realized) {
			throw new IllegalStateException(
					"Cannot call this method after calling realize() once. Use newString() to start realizing a new string!");
		}
	}

	public StringRealizer setUnrealizedString(String str) {

		throwIfRealized();

		_unrealizedString = str;

		return this;
	}

	public StringRealizer putState(String key, BaseRuntimeState value) {
		throwIfRealized();

		Snippets.ThrowIfNullOrEmptyString(key, "key cannot be null or empty!");
		Snippets.ThrowIfNull(value, "value cannot be null!");

		_states.put(key, value);

		return this;
	}

	public StringRealizer putStates(Map<String, BaseRuntimeState> states) {
		throwIfRealized();

		if (states != null) {
			for (Map.Entry<String, BaseRuntimeState> state : states.entrySet()) {
				putState(state.getKey(), state.getValue());
			}
		}

		return this;
	}

	public StringRealizer putAdditionalInfo(String key, String value) {
		throwIfRealized();

		Snippets.ThrowIfNullOrEmptyString(key, "key cannot be null or empty!");
		// A null value is stored as empty text, so its token is replaced by nothing instead of
		// raising the missing-entry error at 455.
		if (value == null) {
			value = "";
		}

		_additionalInfo.put(key, value);

		return this;
	}

	public StringRealizer putAdditionalInfo(Map<String, String> data) {
		throwIfRealized();

		if (data != null) {
			for (Map.Entry<String, String> d : data.entrySet()) {
				putAdditionalInfo(d.getKey(), d.getValue());
			}
		}

		return this;
	}

	public StringRealizer removeState(String key) {
		throwIfRealized();

		Snippets.ThrowIfNullOrEmptyString(key, "key cannot be null or empty!");

		_states.remove(key);

		return this;
	}

	public StringRealizer removeAdditionalInfo(String key) {
		throwIfRealized();

		Snippets.ThrowIfNullOrEmptyString(key, "key cannot be null or empty!");

		_additionalInfo.remove(key);

		return this;
	}

	public StringRealizer clearAllStates() {
		throwIfRealized();

		_states.clear();

		return this;
	}

	public StringRealizer clearAllAdditionalInfo() {
		throwIfRealized();

		_additionalInfo.clear();

		return this;
	}

	public StringRealizer setFunctionMap(HashMap<String, Class<? extends XfnBase>> functionMap) {
		Snippets.ThrowIfNullOrEmptyMap(functionMap, "'functionMap cannot be null or empty!'");

		_functionMap = functionMap;

		return this;
	}

	public StringRealizer setOperatorMap(HashMap<String, Class<? extends XopBase>> operatorMap) {
		Snippets.ThrowIfNullOrEmptyMap(operatorMap, "'operatorMap cannot be null or empty!'");

		_operatorMap = operatorMap;

		return this;
	}

	private void realizeUtility() throws Exception {

		Snippets.ThrowIfNull(_additionalInfo, "'additionalInfo' cannot be null!");
		// Null or empty input is marked realized with no passes run.
		if (_realizedString == null || _realizedString.isEmpty()) {
			_realized = true;
			return;
		}

		// Kept so that, after all three passes, an unchanged string can end the recursion.
		String inputString = _realizedString;
		if (_realizationCount != null && _realizationCount <= 0) {
			_realized = true;
			return;
		}

		/* handle data values */
		Pattern dataPattern = Pattern.compile("([#]{3}[0-9a-zA-Z_-]+[#]{3})");
		// Group 1 includes the surrounding ### marks, so map keys must include them too, e.g.
		// "###id###"; normalizeAffixes can build that form.
		Matcher dataMatcher = dataPattern.matcher(_realizedString);

		// ** remember stringBuffer **
		StringBuffer sbRealizedData = new StringBuffer();

		String replacement = null, foundKey;
		while (dataMatcher.find()) {

			// set foundKey:
			foundKey = dataMatcher.group(1);

			// get data replacement:
			replacement = _additionalInfo.get(foundKey);
			// A token without a map entry fails the whole realization.
			Snippets.ThrowIfNull(replacement, "'additionalInfo' does not have an entry for key='" + foundKey + "'");

			// Escapes '$' and '\' so replacement values are inserted literally instead of read as
			// group references.
			replacement = Matcher.quoteReplacement(replacement);
			dataMatcher.appendReplacement(sbRealizedData, replacement);

			replacement = null;
		}
		dataMatcher.appendTail(sbRealizedData);
		_realizedString = sbRealizedData.toString();

		/* handle *** datetime formats ***, example: ***yyMMdd*** */
		Pattern dtPattern = Pattern.compile("([\\*]{3}[0-9a-zA-Z_-]+[\\*]{3})");
		Matcher dtMatcher = dtPattern.matcher(_realizedString);

		// The buffer is reused for each pass, so it is emptied first.
		sbRealizedData.setLength(0);

		replacement = null;
		String foundDatetimeFormat;
		while (dtMatcher.find()) {

			// set foundDatetimeFormat:
			foundDatetimeFormat = dtMatcher.group(1);

			// get datetime replacement:
			foundDatetimeFormat = StringUtils.removeStart(foundDatetimeFormat, "***");
			// For example "***yyMMdd***" becomes the format "yyMMdd" passed to GetNowAsString.
			foundDatetimeFormat = StringUtils.removeEnd(foundDatetimeFormat, "***");
			replacement = DateTimeUtilities.GetNowAsString(foundDatetimeFormat);

			replacement = Matcher.quoteReplacement(replacement);
			dtMatcher.appendReplacement(sbRealizedData, replacement);

			replacement = null;
		}
		dtMatcher.appendTail(sbRealizedData);
		_realizedString = sbRealizedData.toString();

		/* handle @@@ expressions @@@ */
		Pattern expPattern = Pattern.compile("([@]{3}[A-Za-z0-9-_\">,\\\\<=*-/+&|%@() ]+?[@]{3})");
		// The reluctant +? matters because the character class also allows '@': in "@@@a@@@ x
		// @@@b@@@" it yields two expressions instead of one match running from the first marks to
		// the last.
		Matcher expMatcher = expPattern.matcher(_realizedString);

		sbRealizedData.setLength(0);

		replacement = null;
		String foundExpression;

		// One Expression per pass is shared by every match in that pass.
		Expression e = new Expression(_states, _functionMap, _operatorMap, _appName);
		while (expMatcher.find()) {

			// set foundExpression:
			foundExpression = expMatcher.group(1);

			// get expression replacement:
			foundExpression = StringUtils.removeStart(foundExpression, "@@@");
			foundExpression = StringUtils.removeEnd(foundExpression, "@@@");
			// The evaluated result is inserted through its toString() form.
			replacement = e.evaluate(foundExpression).toString();

			replacement = Matcher.quoteReplacement(replacement);
			expMatcher.appendReplacement(sbRealizedData, replacement);

			replacement = null;
		}
		expMatcher.appendTail(sbRealizedData);
		_realizedString = sbRealizedData.toString();

		/*
		 * If did not find any match all above, will exit loop here since nothing
		 * changed in realization:
		 */
		if (_realizedString.equals(inputString)) {
			// Replacements may introduce new tokens (an additional-info value containing
			// ***yyMMdd***, say), so only a pass that changes nothing stops the loop.
			_realized = true;
			return;
		} else if (_realizationCount != null) {
			// The budget is spent only by passes that changed the string.
			_realizationCount--;
		}

		// call this method again to look for more tags (recursion here):
		realizeUtility();
	}

	public StringRealizer realize(int noOfTries) throws Exception {

		Snippets.ThrowIfLessThan(0, noOfTries);
		// realizeUtility reads and decrements this value as it recurses.
		_realizationCount = noOfTries;

		return realize();
	}

	public StringRealizer realize() throws Exception {

		if (!_realized) {
			// The template is copied in on the first call only; calling again before newString()
			// returns the earlier result.
			_realizedString = _unrealizedString;
			realizeUtility();
		}

		return this;
	}

	public String getRealizedString() {
		// Empty after newString() until realize() runs, and null if newString() was never called.
		return _realizedString;
	}

	/**
	 * Adds the affix to each end that lacks it: ("id", "###") gives "###id###", and "###id" also
	 * gives "###id###".
	 */
	public static String normalizeAffixes(String input, String affix) {

		Snippets.ThrowIfNullOrEmptyString(input, "input cannot be null or empty!");
		Snippets.ThrowIfNullOrEmptyString(affix, "affix cannot be null or empty!");

		if (!input.startsWith(affix)) {
			input = affix + input;
		}

		if (!input.endsWith(affix)) {
			input = input + affix;
		}

		return input;
	}
}
