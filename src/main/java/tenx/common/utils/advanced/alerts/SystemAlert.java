package tenx.common.utils.advanced.alerts;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

import tenx.common.expressions.XpnCommonMaps;
import tenx.common.utils.Snippets;
import tenx.common.utils.advanced.string.StringRealizer;
import tenx.common.utils.datetime.DateTimeUtilities;

/**
 * One alert that is filled in through setters, frozen by save(), then read as HTML or JSON.
 * Setters throw once save() has run, and the readers throw until it has.
 */
public class SystemAlert
{
	/**
	 * Each ###NAME### placeholder matches a key that save() puts in _additionalInfo. The client
	 * template has no stack trace; the dev template adds it.
	 */
	private static final String unrealizedClientHtml =
			"<td>\r\n" +
			"<span style=\"font-size: medium;\"> <strong>Message : </strong>###MESSAGE###</span>\r\n" +
			"<pre><strong>Timestamp........: </strong>###TIMESTAMP###\r\n" +
			"<strong>Alert Level......: </strong>###ALERT_LEVEL###\r\n" +
			"<strong>UID..............: </strong>###UID###\r\n" +
			"<strong>Application Name.: </strong>###APPLICATION_NAME###\r\n" +
			"<strong>Class Name.......: </strong>###CLASS_NAME###\r\n" +
			"<strong>Method Name......: </strong>###METHOD_NAME###\r\n" +
			"</pre>\r\n</td>\r\n";

	private static final String unrealizedDevHtml =
			"<td>\r\n" +
			"<span style=\"font-size: medium;\"> <strong>Message : </strong>###MESSAGE###</span>\r\n" +
			"<pre><strong>Timestamp........: </strong>###TIMESTAMP###\r\n" +
			"<strong>Alert Level......: </strong>###ALERT_LEVEL###\r\n" +
			"<strong>UID..............: </strong>###UID###\r\n" +
			"<strong>Application Name.: </strong>###APPLICATION_NAME###\r\n" +
			"<strong>Class Name.......: </strong>###CLASS_NAME###\r\n" +
			"<strong>Method Name......: </strong>###METHOD_NAME###\r\n" +
			"<strong>Stack Trace......: </strong>###STACK_TRACE###\r\n" +
			"</pre>\r\n</td>\r\n";

	/**
	 * Unset fields show a visible marker, e.g. "-uid" + "-not-set-" gives "-uid-not-set-".
	 */
	private static final String _strNotSet = "-not-set-";

	private String _timestamp;
	private String _traceLevel;
	private String _uid;
	private String _appName;
	private String _className;
	private String _methodName;
	private String _message;
	private Throwable _throwable;
	private boolean _visibleToClient = false;
	private boolean _isEditable = true;

	private HashMap<String, String> _additionalInfo;

	/**
	 * @throws Exception
	 */
	public SystemAlert() throws Exception
	{
		// Taken at construction, not at save(), so it records when the alert object was created.
		_timestamp = DateTimeUtilities.GetNowAsString("yyyy-MM-dd'T'HH:mm:ss.SSS ZZZ");
		_traceLevel = "-trace-level"+ _strNotSet;
		_uid = "-uid"+ _strNotSet;
		_appName = "-app-name"+ _strNotSet;
		_className = "-class-name"+ _strNotSet;
		_methodName = "-method-name"+ _strNotSet;
		_message = "-message"+ _strNotSet;
		_throwable = null;
		_visibleToClient = false;
		_additionalInfo = new HashMap<>();
	}

	/**
	 * Guards every setter so that values cannot change after save() has built the placeholder map.
	 */
	private void throwIfNotEditable() throws Exception
	{
		if(!_isEditable)
		{
			throw new IllegalStateException("Cannot modify this object after save() was called. Please create a new SystemAlert object!");
		}
	}

	/**
	 * Guards every reader, because the placeholder map is empty until save() fills it.
	 */
	private void throwIfEditable() throws Exception
	{
		if(_isEditable)
		{
			throw new IllegalStateException("You are trying to read an unsaved object. Please call save() first!");
		}
	}

	/**
	 * Set the trace level
	 * @param traceLevel
	 * @throws Exception
	 */
	public synchronized void setTraceLevel(String traceLevel) throws Exception
	{
		throwIfNotEditable();
		// Null or empty input keeps the current value, so a setter can never reset a field to its
		// marker. The other string setters follow the same rule.
		if(traceLevel != null && !traceLevel.isEmpty())
		{
			_traceLevel = traceLevel;
		}
	}

	/**
	 * Set unique ID for the alert
	 * @param uid
	 * @throws Exception
	 */
	public synchronized void setUniqueId(String uid) throws Exception
	{
		throwIfNotEditable();
		if(uid != null && !uid.isEmpty())
		{
			_uid = uid;
		}
	}

	/**
	 * Set application name for which this alert is generated
	 * @param appName
	 * @throws Exception
	 */
	public synchronized void setAppName(String appName) throws Exception
	{
		throwIfNotEditable();
		if(appName != null && !appName.isEmpty())
		{
			_appName = appName;
		}
	}

	/**
	 * Set the name of class that caused this alert
	 * @param className
	 * @throws Exception
	 */
	public synchronized void setClassName(String className) throws Exception
	{
		throwIfNotEditable();
		if(className != null && !className.isEmpty())
		{
			_className = className;
		}
	}

	/**
	 * Set the name of method from which this error emanated, this is good for error reporting purposes. If not set,
	 * a default value will be displayed. If you need to use this method, then it is best use to use <pre>{@code new Exception().getStackTrace()[0].getMethodName();}</pre>
	 * to get it
	 * @param methodName
	 * @throws Exception
	 */
	public synchronized void setMethodName(String methodName) throws Exception
	{
		throwIfNotEditable();
		if(methodName != null && !methodName.isEmpty())
		{
			_methodName = methodName;
		}
	}

	/**
	 * Sets a human readable message for the alert. This will be overridden by any Throwable object that is
	 * set using <code>setThrowable()</code>
	 * @param msg
	 * @throws Exception
	 */
	public synchronized void setMessage(String msg) throws Exception
	{
		throwIfNotEditable();
		if(msg != null && !msg.isEmpty())
		{
			_message = msg;
		}
	}

	/**
	 * Sets the Throwable that generated this message, if available
	 * @param throwable
	 * @throws Exception
	 */
	public synchronized void setThrowable(Throwable throwable) throws Exception
	{
		throwIfNotEditable();
		// Unlike the string setters, this accepts null and clears any throwable set earlier.
		_throwable = throwable;
	}

	/**
	 * Flags an alert as something that is visible to the client via a mailing list
	 * @throws Exception
	 */
	public synchronized void visibleToClient() throws Exception
	{
		throwIfNotEditable();
		_visibleToClient = true;
	}

	/**
	 * Flags an alert as something that is NOT visible to the client via a mailing list
	 * @throws Exception
	 */
	public synchronized void invisibleToClient() throws Exception
	{
		throwIfNotEditable();
		_visibleToClient = false;
	}

	/**
	 * @param noAffixKey the key without the ### prefix and suffix
	 * @param value
	 */
	private void putAdditionalInfo(String noAffixKey, String value)
	{
		Snippets.ThrowIfNullOrEmptyString(noAffixKey, "key cannot be null or empty!");
		Snippets.ThrowIfNull(value, "value cannot be null!");
		// Keys keep the ### affixes so they match the template placeholders as they are;
		// getAlertJson strips them again.
		_additionalInfo.put("###"+ noAffixKey +"###", value);
	}

	/**
	 * You need to call this method before you get the JSON or you try to create email alerts!
	 */
	public synchronized void save()
	{
		// only process if this object is editable
		if(_isEditable)
		{
			// This is now read-only
			_isEditable = false;

			// This marker is used when no throwable is set.
			String stackTrace = "-stack-trace" + _strNotSet;
			if(_throwable != null)
			{
				// A throwable with a null message keeps the text from setMessage(); otherwise its
				// message replaces that text.
				if(_throwable.getMessage() != null)
				{
					_message = _throwable.getMessage();
				}
				stackTrace = ExceptionUtils.getStackTrace(_throwable);
			}

			// All eight template keys are always written, and none of these values is null,
			// because the setters ignore null.
			putAdditionalInfo("MESSAGE", _message);
			putAdditionalInfo("TIMESTAMP", _timestamp);
			putAdditionalInfo("ALERT_LEVEL", _traceLevel);
			putAdditionalInfo("UID", _uid);
			putAdditionalInfo("APPLICATION_NAME", _appName);
			putAdditionalInfo("CLASS_NAME", _className);
			putAdditionalInfo("METHOD_NAME", _methodName);
			putAdditionalInfo("STACK_TRACE", stackTrace);
		}
	}

	/**
	 * @return the html representation of the alert
	 * @throws Exception
	 */
	public synchronized String getClientAlertHtml() throws Exception
	{
		throwIfEditable();
		// Alerts not flagged for clients return null rather than an empty string.
		if(_visibleToClient)
		{
			return new StringRealizer(_appName)
				.newString()
				.putAdditionalInfo(_additionalInfo)
				.setUnrealizedString(unrealizedClientHtml)
				.setFunctionMap(XpnCommonMaps.COMMON_DEFAULT_XFN_MAP)
				.setOperatorMap(XpnCommonMaps.COMMON_DEFAULT_XOP_MAP)
				.realize()
				.getRealizedString();
		}
		return null;
	}

	/**
	 * @return the html representation of the alert including all parameters
	 * @throws Exception
	 */
	public synchronized String getDevAlertHtml() throws Exception
	{
		throwIfEditable();
		return new StringRealizer(_appName)
			.newString()
			.putAdditionalInfo(_additionalInfo)
			.setUnrealizedString(unrealizedDevHtml)
			.setFunctionMap(XpnCommonMaps.COMMON_DEFAULT_XFN_MAP)
			.setOperatorMap(XpnCommonMaps.COMMON_DEFAULT_XOP_MAP)
			.realize()
			.getRealizedString();
	}

	/**
	 * @return the representation of the alert as a JSON String
	 * @throws Exception
	 */
	public synchronized String getAlertJson() throws Exception
	{
		throwIfEditable();
		// Key order follows HashMap iteration and is not fixed.
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode root = mapper.createObjectNode();
		for(Map.Entry<String, String> entry : _additionalInfo.entrySet())
		{
			String key = entry.getKey();
			// For example, "###UID###" becomes "UID".
			key = StringUtils.removeStart(key, "###");
			key = StringUtils.removeEnd(key, "###");
			root.put(key, entry.getValue());
		}
		// No key from save() has this name, so this value is never overwritten.
		root.put("VISIBLE_TO_CLIENT", _visibleToClient);
		return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(root);
	}
}
