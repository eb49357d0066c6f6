package tenx.common.utils.json;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tenx.common.utils.Snippets;

/**
 * One '/'-separated segment of a record set path pattern: name[] is every element of the array
 * name, name[n] only its element n (0-based), {regex} every key in which the regex is found, and
 * anything else a plain key.
 */
public class PathPart {

	private static final Pattern _array = Pattern.compile("(.*)\\[(.*)\\]");

	private final PathPartType _type;
	private final String _name;
	private Integer _index;

	public PathPart(String part) {
		Snippets.ThrowIfNullOrEmptyString(part, "A path part cannot be null or empty!");
		Matcher array = _array.matcher(part);
		if (part.length() > 2 && part.startsWith("{") && part.endsWith("}")) {
			_type = PathPartType.Regex_Object;
			_name = part.substring(1, part.length() - 1);
		} else if (array.matches()) {
			_type = PathPartType.Array_Object;
			_name = array.group(1);
			if (!array.group(2).isEmpty()) {
				if (!array.group(2).matches("\\d{1,9}")) {
					throw new IllegalArgumentException("'" + part + "' does not have a valid array index!");
				}
				_index = Integer.valueOf(array.group(2));
			}
		} else {
			_type = PathPartType.KeyValue_Object;
			_name = part;
		}
	}

	public PathPartType getType() {
		return _type;
	}

	/**
	 * @return the array's name, the regex, or the key
	 */
	public String getName() {
		return _name;
	}

	/**
	 * @return the array index of name[n], otherwise null
	 */
	public Integer getIndex() {
		return _index;
	}
}
