package tenx.common.utils.datetime;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import tenx.common.utils.Snippets;

/**
 * Current time and its text, with Joda-Time patterns such as "yyyy-MM-dd'T'HH:mm:ss.SSS ZZZ".
 */
public final class DateTimeUtilities {

	private DateTimeUtilities() {
	}

	/**
	 * @return the current time in the default time zone
	 */
	public static DateTime GetNowAsDateTime() {
		return DateTime.now();
	}

	/**
	 * @return date printed with the Joda-Time pattern
	 */
	public static String GetStringFromDate(DateTime date, String pattern) {
		Snippets.ThrowIfNull(date, "date cannot be null!");
		Snippets.ThrowIfNullOrEmptyString(pattern, "pattern cannot be null or empty!");
		return DateTimeFormat.forPattern(pattern).print(date);
	}

	/**
	 * @return the current time printed with the Joda-Time pattern
	 */
	public static String GetNowAsString(String pattern) {
		return GetStringFromDate(GetNowAsDateTime(), pattern);
	}
}
