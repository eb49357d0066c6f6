package tenx.common.utils;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Small argument checks and helpers shared by the library. Every thrower throws
 * IllegalArgumentException with the message it is given.
 */
public final class Snippets {

	private Snippets() {
	}

	/**
	 * Throws when value is null.
	 */
	public static void ThrowIfNull(Object value, String message) {
		if (value == null) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Throws when value is null or "".
	 */
	public static void ThrowIfNullOrEmptyString(String value, String message) {
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Throws when map is null or has no entry.
	 */
	public static void ThrowIfNullOrEmptyMap(Map<?, ?> map, String message) {
		if (map == null || map.isEmpty()) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Throws unless node is a textual node with non-empty text.
	 */
	public static void ThrowIfNotTextualValueNode(JsonNode node, String message) {
		if (node == null || !node.isTextual() || node.textValue().isEmpty()) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Throws when value is less than limit.
	 */
	public static void ThrowIfLessThan(int limit, int value) {
		if (value < limit) {
			throw new IllegalArgumentException(value + " cannot be less than " + limit + "!");
		}
	}

	/**
	 * @return true when the regex is found anywhere in the input
	 */
	public static boolean regexMatchFound(String regex, String input) {
		return Pattern.compile(regex).matcher(input).find();
	}
}
