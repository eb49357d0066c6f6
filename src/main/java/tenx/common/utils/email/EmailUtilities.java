package tenx.common.utils.email;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import tenx.common.utils.Snippets;

/**
 * Builds HTML e-mails one at a time and sends them over SMTP, logging in as the sender.
 * newEmail() starts each message; the setters return this so that they can be chained.
 */
public class EmailUtilities {

	private final Session _session;
	private final String _from;
	private MimeMessage _message;
	private String _html;
	private List<String> _attachments;

	public EmailUtilities(String host, int port, String from, String password) {
		Snippets.ThrowIfNullOrEmptyString(host, "host cannot be null or empty!");
		Snippets.ThrowIfNullOrEmptyString(from, "from cannot be null or empty!");
		_from = from;

		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", String.valueOf(port));
		props.put("mail.smtp.auth", "true");
		_session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(from, password);
			}
		});
	}

	/**
	 * Starts a new message, dropping anything set for the previous one.
	 */
	public EmailUtilities newEmail() {
		_message = new MimeMessage(_session);
		_html = "";
		_attachments = new ArrayList<>();
		return this;
	}

	public EmailUtilities setTo(String[] to) throws MessagingException {
		_message.setRecipients(Message.RecipientType.TO, String.join(",", to));
		return this;
	}

	public EmailUtilities setSubject(String subject) throws MessagingException {
		_message.setSubject(subject, "UTF-8");
		return this;
	}

	/**
	 * Marks the message with X-Priority 1.
	 */
	public EmailUtilities setPriorityHigh() throws MessagingException {
		_message.setHeader("X-Priority", "1");
		return this;
	}

	/**
	 * @param html the HTML body
	 */
	public EmailUtilities setMessage(String html) {
		_html = html;
		return this;
	}

	/**
	 * Attaches the file under its own file name.
	 */
	public EmailUtilities addAttachment(String fullPath) {
		Snippets.ThrowIfNullOrEmptyString(fullPath, "fullPath cannot be null or empty!");
		_attachments.add(fullPath);
		return this;
	}

	/**
	 * Sends the message; throws when it cannot be sent.
	 */
	public void Send() throws MessagingException, IOException {
		MimeMultipart content = new MimeMultipart();
		MimeBodyPart body = new MimeBodyPart();
		body.setContent(_html, "text/html; charset=UTF-8");
		content.addBodyPart(body);
		for (String path : _attachments) {
			MimeBodyPart attachment = new MimeBodyPart();
			attachment.attachFile(new File(path));
			content.addBodyPart(attachment);
		}
		_message.setFrom(new InternetAddress(_from));
		_message.setContent(content);
		Transport.send(_message);
	}
}
