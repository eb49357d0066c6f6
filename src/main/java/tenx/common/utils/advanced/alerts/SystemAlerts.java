package tenx.common.utils.advanced.alerts;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

import tenx.common.expressions.XpnCommonMaps;
import tenx.common.utils.Snippets;
import tenx.common.utils.advanced.string.StringRealizer;
import tenx.common.utils.datetime.DateTimeUtilities;
import tenx.common.utils.email.EmailUtilities;
import tenx.common.utils.file.FileUtilities;
import tenx.common.utils.logs.Tracer;

/**
 * Collects saved SystemAlert objects and sends one client email and one dev email with a JSON
 * attachment. Every added alert must have had save() called, because reading its HTML or JSON
 * throws otherwise.
 */
public class SystemAlerts
{
	/**
	 * SYSTEM_PROPERTIES_HTML and MESSAGES_HTML are filled from _additionalInfo just before the
	 * template is realized.
	 */
	private static final String unrealizedHtml =
			// java formatted stringbuilder string starts here
			"<html>\r\n\r\n" +

			"<head>\r\n" +
			"</head>\r\n\r\n" +

			"<body>\r\n\r\n" +

			"<table> <tbody> <tr> <td>\r\n" +

			// html string starts here
			"<span style=\"font-size: small;\"> <strong>Here are the system alerts for:</strong></span>\r\n" +
			"<pre>\r\n" +
			"###SYSTEM_PROPERTIES_HTML###\r\n\r\n" +
			"<strong>Please note: </strong>The messages below are chronologically arranged with LATEST FIRST.\r\n" +
			"</pre>\r\n" +
			"</td> </tr> </tbody> </table>\r\n" +
			"   \r\n" +
			"<p>&nbsp;</p>\r\n\r\n" +
			"<table border=\"1\"> <tbody> <tr> \r\n###MESSAGES_HTML###\r\n</tr> </tbody> </table>\r\n\r\n" +
			// html string ends here

			// java formatted stringbuilder string resumes here
			"</body>\r\n" +
			"</html>\r\n";

	private static final String noSysPropsHtml =
			"<strong>*** No system properties were provided for this alert! ***</strong>\r\n";

	private static final String noMessagesHtml =
			"<td><span style=\"font-size: medium;\"> <strong>*** No messages were provided for this alert! ***</strong></span></td>\r\n";

	private HashMap<String, String> _sysProps;
	private ArrayDeque<SystemAlert> _alerts;
	private ArrayList<String> _clientRecipients;
	private ArrayList<String> _devRecipients;
	private boolean _allowSendEmail = false;
	private HashMap<String, String> _additionalInfo;
	private String _appName;
	private boolean _noSysProps = true;
	/**
	 * Starts true and is only ever set to false, by updateClientMessagesHtml(). sendEmail reads it
	 * after that call.
	 */
	private boolean _noMessages = true;

	private String _emailHost;
	private int _emailPort;
	private String _emailFrom;
	private String _emailPassword;

	private Tracer _t;

	/**
	 * Initializes the object
	 * @param clientMailingList list of client recipients. Messages marked for clients will go to this list
	 * @param devMailingList list of dev recipients. Messages marked for internal development will go to this list
	 * @param appName application name
	 */
	public SystemAlerts(List<String> clientMailingList, List<String> devMailingList, String appName)
	{
		Snippets.ThrowIfNullOrEmptyString(appName, "appName cannot be null or empty!");
		_appName = appName;
		_t = new Tracer(_appName, "SystemAlerts");
		_sysProps = new HashMap<>();
		_alerts = new ArrayDeque<>();
		_clientRecipients = new ArrayList<>();
		_devRecipients = new ArrayList<>();

		if(clientMailingList != null)
		{
			// Both lists are deduplicated first, so an address that appears in both lists stays
			// only on the dev list.
			dedupeRecipients(clientMailingList, _clientRecipients);
		}

		if(devMailingList != null)
		{
			dedupeRecipients(devMailingList, _devRecipients);
		}

		// This is to ensure that any dev cannot be a recepient of a client's mailing
		_clientRecipients.removeAll(_devRecipients);

		_additionalInfo = new HashMap<>();
	}

	// Splits each entry on ',' or ';' and adds every non-empty address not yet in the output list
	private void dedupeRecipients(List<String> inputMailingList, List<String> outputMailingList)
	{
		for(String recipient : inputMailingList)
		{
			if(recipient != null && !recipient.isEmpty())
			{
				String[] split = recipient.split(",|;");
				for(String s : split)
				{
					s = StringUtils.deleteWhitespace(s);
					if(!s.isEmpty() && !outputMailingList.contains(s))
					{
						outputMailingList.add(s);
					}
				}
			}
		}
	}

	/**
	 * Adds a new alert to the object
	 * @param newAlert the new alert
	 * @return same object so that you can chain it
	 * @throws Exception
	 */
	public synchronized SystemAlerts addAlert(SystemAlert newAlert) throws Exception
	{
		Snippets.ThrowIfNull(newAlert, "'newAlert' cannot be null!");
		// push() adds at the head and iteration runs from the head, so the newest alert comes
		// first, as the template states.
		_alerts.push(newAlert);
		return this;
	}

	/**
	 * Adds a new unique system property to the object. System properties are put at the beginning of the message.
	 * @param k
	 * @param v
	 * @return same object so that you can chain it
	 */
	public synchronized SystemAlerts addSystemProperty(String k, String v)
	{
		Snippets.ThrowIfNullOrEmptyString(k, "System property key cannot be null or empty!");
		Snippets.ThrowIfNull(v, "System property value cannot be null!");

		if(_sysProps.containsKey(k))
		{
			throw new IllegalArgumentException("System property '"+ k +"' already exists! If you need to update this property, use updateSystemProperty()!");
		}
		else
		{
			_sysProps.put(k, v);
		}

		return this;
	}

	/**
	 * Updates an existing system property, if it doesn't exist you will be injecting it as a new one
	 * @param k
	 * @param v
	 * @return same object so that you can chain it
	 */
	public synchronized SystemAlerts updateSystemProperty(String k, String v)
	{
		Snippets.ThrowIfNullOrEmptyString(k, "System property key cannot be null or empty!");
		Snippets.ThrowIfNull(v, "System property value cannot be null!");
		_sysProps.put(k, v);
		return this;
	}

	/**
	 * @param host
	 * @param port
	 * @param from
	 * @param password
	 * @return same object so that you can chain it
	 */
	public synchronized SystemAlerts setEmailSettings(String host, int port, String from, String password)
	{
		Snippets.ThrowIfNullOrEmptyString(host, "host should not be null or empty!");
		Snippets.ThrowIfNullOrEmptyString(from, "from email address should not be null or empty!");
		Snippets.ThrowIfNullOrEmptyString(password, "password should not be null or empty!");
		if(port < 1)
		{
			throw new IllegalArgumentException("'port' needs to be a positive number!");
		}
		_emailHost = host;
		_emailPort = port;
		_emailFrom = from;
		_emailPassword = password;
		return this;
	}

	/**
	 * Allow sending email of this message
	 * @return same object so that you can chain it
	 */
	public synchronized SystemAlerts allowSendEmail()
	{
		_allowSendEmail = true;
		return this;
	}

	/**
	 * Do NOT allow sending email of this message
	 * @return same object so that you can chain it
	 */
	public synchronized SystemAlerts doNotAllowSendEmail()
	{
		_allowSendEmail = false;
		return this;
	}

	/**
	 * @param noAffixKey the key without the ### prefix and suffix
	 * @param value
	 */
	private void putAdditionalInfo(String noAffixKey, String value)
	{
		Snippets.ThrowIfNullOrEmptyString(noAffixKey, "key cannot be null or empty!");
		Snippets.ThrowIfNull(value, "value cannot be null!");
		_additionalInfo.put("###"+ noAffixKey +"###", value);
	}

	private void updateSysPropsHtml()
	{
		String sysPropsHtml = "";
		// With zero properties, a notice takes the place of an empty block.
		if(_sysProps.size() <= 0)
		{
			sysPropsHtml = noSysPropsHtml;
		}
		else
		{
			for(Map.Entry<String, String> sysProp : _sysProps.entrySet())
			{
				// For example, key "env" and value "prod" give "<strong>env: </strong>prod\r\n".
				// The order follows HashMap iteration.
				sysPropsHtml +=
						"<strong>"+
						sysProp.getKey() +":"+
						" </strong>"+
						sysProp.getValue() +
						"\r\n";
				_noSysProps = false;
			}
		}
		putAdditionalInfo("SYSTEM_PROPERTIES_HTML", sysPropsHtml);
	}

	private void updateClientMessagesHtml() throws Exception
	{
		String messagesHtml = "";
		for(SystemAlert alert : _alerts)
		{
			// Alerts not visible to clients return null and are left out.
			String cHtml = alert.getClientAlertHtml();
			if(cHtml != null && !cHtml.isEmpty())
			{
				messagesHtml += cHtml;
				_noMessages = false;
			}
		}

		if(_noMessages)
		{
			messagesHtml = noMessagesHtml;
		}

		putAdditionalInfo("MESSAGES_HTML", messagesHtml);
	}

	/**
	 * The dev body includes every alert, whatever its client visibility.
	 */
	private void updateDevMessagesHtml() throws Exception
	{
		String messagesHtml = "";
		if(_alerts.size() <= 0)
		{
			messagesHtml = noMessagesHtml;
		}
		else
		{
			for(SystemAlert alert : _alerts)
			{
				messagesHtml += alert.getDevAlertHtml();
			}
		}

		putAdditionalInfo("MESSAGES_HTML", messagesHtml);
	}

	/**
	 * Both builders write the shared MESSAGES_HTML key, so each one must realize its template
	 * straight after its own update, before the other builder runs.
	 */
	private String getClientAlertHtml() throws Exception
	{
		updateSysPropsHtml();
		updateClientMessagesHtml();
		return new StringRealizer(_appName)
			.newString()
			.putAdditionalInfo(_additionalInfo)
			.setUnrealizedString(unrealizedHtml)
			.setFunctionMap(XpnCommonMaps.COMMON_DEFAULT_XFN_MAP)
			.setOperatorMap(XpnCommonMaps.COMMON_DEFAULT_XOP_MAP)
			.realize()
			.getRealizedString();
	}

	private String getDevAlertHtml() throws Exception
	{
		updateSysPropsHtml();
		updateDevMessagesHtml();
		return new StringRealizer(_appName)
			.newString()
			.putAdditionalInfo(_additionalInfo)
			.setUnrealizedString(unrealizedHtml)
			.setFunctionMap(XpnCommonMaps.COMMON_DEFAULT_XFN_MAP)
			.setOperatorMap(XpnCommonMaps.COMMON_DEFAULT_XOP_MAP)
			.realize()
			.getRealizedString();
	}

	/**
	 * This is a temp file which is meant to be emailed as an attachment
	 */
	private String createTempJsonFile(String fileName) throws Exception
	{
		Snippets.ThrowIfNullOrEmptyString(fileName, "fileName cannot be null or empty!");
		// The JSON is built at call time, so it holds the same alerts as the emails sent in this
		// call.
		String fullPath = "/tenx/working/" + fileName;
		FileUtilities.writeToFile(fullPath, getAlertsJson());
		return fullPath;
	}

	/**
	 * Sends emails to groups available in/with this object
	 * @param reduceClientSpam if set, this will prevent clients who don't have any alerts from getting spam stating clearly
	 * that there were no messages from the developers or from the system
	 * @throws Exception
	 */
	public synchronized void sendEmail(boolean reduceClientSpam) throws Exception
	{
		final String my_name = "sendEmail";
		// Off unless allowSendEmail() was called; otherwise only a warning is logged.
		if(_allowSendEmail)
		{
			// Built before the spam check below, because building it is what can set _noMessages
			// to false.
			String cMsgBody = getClientAlertHtml();
			String dMsgBody = getDevAlertHtml();
			DateTime now = DateTimeUtilities.GetNowAsDateTime();
			// The subject and the attachment name share the same instant. The file pattern leaves
			// out colons.
			String subject = "nPrep System Alert @ "+ DateTimeUtilities.GetStringFromDate(now, "yyyy-MM-dd'T'HH:mm:ss.SSS ZZZ");
			EmailUtilities mail = new EmailUtilities(_emailHost, _emailPort, _emailFrom, _emailPassword);

			// Each send has its own try block, so a client failure does not stop the dev email.
			// Errors are logged, not thrown.
			try
			{
				// If reduceClientSpam is set to true then we expect _noMessages to be set to false
				// If reduceClientSpam is set to true and _noMessages is true we will NOT send the email
				if(reduceClientSpam && _noMessages)
				{
					// Nothing to do here, we will not send the email
				}
				else
				{
					mail.newEmail()
						.setTo(_clientRecipients.toArray(new String[0]))
						.setSubject(subject)
						.setPriorityHigh()
						.setMessage(cMsgBody)
						.Send();
				}
			}
			catch(Exception e)
			{
				_t.error(my_name, "Sending email alerts to clients FAILED!");
				_t.error(my_name, e);
			}

			// Regardless of reduceClientSpam the developers should be getting these emails
			String attachmentFullPath = null;
			try
			{
				attachmentFullPath = createTempJsonFile(DateTimeUtilities.GetStringFromDate(now, "yyyy-MM-dd_HH-mm-ss.SSS_Z") +".json");
				mail.newEmail()
					.setTo(_devRecipients.toArray(new String[0]))
					.setSubject(subject)
					.setPriorityHigh()
					.setMessage(dMsgBody)
					.addAttachment(attachmentFullPath)
					.Send();
			}
			catch(Exception e)
			{
				_t.error(my_name, "Sending email alerts to devs FAILED!");
				_t.error(my_name, e);
			}
			finally
			{
				// Deleted whether or not the send worked, so a failed send leaves no file behind.
				if(attachmentFullPath != null)
				{
					FileUtils.deleteQuietly(new File(attachmentFullPath));
				}
			}
		}
		else
		{
			_t.warn(my_name, "SendEmail is NOT allowed!!");
		}
	}

	/**
	 * @return the representation of the alerts as a JSON String
	 * @throws Exception
	 */
	public synchronized String getAlertsJson() throws Exception
	{
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode root = mapper.createObjectNode();
		for(Map.Entry<String, String> entry : _sysProps.entrySet())
		{
			root.put(entry.getKey(), entry.getValue());
		}
		// putArray replaces any field of the same name, so a system property called MESSAGES is
		// lost here.
		ArrayNode messagesNode = root.putArray("MESSAGES");
		for(SystemAlert alert : _alerts)
		{
			// Each alert's JSON text is parsed back into a tree so it nests as an object rather
			// than as a quoted string.
			JsonNode alertJson = mapper.readTree(alert.getAlertJson());
			messagesNode.add(alertJson);
		}
		return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(root);
	}
}
