/*
 * Checks the collection that groups saved alerts under system properties and mails them through an
 * in-memory SMTP server on a dynamic port. A shared helper builds two alerts, one always hidden
 * from clients, and points the mail settings at that server. Mail goes out only after
 * allowSendEmail. The client mail carries only client-visible alerts and goes to the first
 * recipient list. The developer mail carries all alerts plus a JSON attachment and goes to the
 * second list.
 */
package tenx.common.utils.advanced.alerts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class SystemAlertsTest {

	/**
	 * The server requires this login, matching the credentials the helper passes to
	 * setEmailSettings.
	 */
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
			.withConfiguration(GreenMailConfiguration.aConfig().withUser("alerts@localhost", "secret"));

	private static SystemAlert alert(String uid, boolean visibleToClient) throws Exception {
		SystemAlert alert = new SystemAlert();
		alert.setUniqueId(uid);
		alert.setMessage("message " + uid);
		if (visibleToClient) {
			alert.visibleToClient();
		}
		alert.save();
		return alert;
	}

	private static SystemAlerts alerts(boolean visibleToClient) throws Exception {
		// The single client entry mixes semicolon and comma separators and repeats the developer
		// address. The To check below expects only the a and b recipients, so the entry is split
		// and the developer address is left out of the client mail.
		return new SystemAlerts(List.of("a@localhost; dev@localhost, b@localhost"), List.of("dev@localhost"), "app")
				.addAlert(alert("hidden", false)).addAlert(alert("shown", visibleToClient))
				.setEmailSettings("localhost", greenMail.getSmtp().getPort(), "alerts@localhost", "secret");
	}

	@Test
	void reportHoldsPropertiesAndNewestAlertFirst() throws Exception {
		SystemAlerts alerts = new SystemAlerts(null, null, "app").addSystemProperty("env", "prod")
				.addAlert(alert("first", false)).addAlert(alert("second", true));
		// updateSystemProperty overwrites an existing key, while addSystemProperty on an existing
		// key throws, as checked below.
		alerts.updateSystemProperty("env", "test");

		JsonNode json = new ObjectMapper().readTree(alerts.getAlertsJson());
		assertEquals("test", json.path("env").asText());
		// Alerts are listed newest first: "second" was added last but sits at index 0.
		assertEquals("second", json.path("MESSAGES").path(0).path("UID").asText());
		assertEquals("first", json.path("MESSAGES").path(1).path("UID").asText());
		assertThrows(IllegalArgumentException.class, () -> alerts.addSystemProperty("env", "again"));
		assertThrows(IllegalArgumentException.class, () -> new SystemAlerts(null, null, ""));
	}

	@Test
	void sendsClientAndDevMails() throws Exception {
		alerts(true).allowSendEmail().sendEmail(true);

		// GreenMail keeps one copy per recipient: a@ and b@ for the client mail, dev@ for the dev mail
		assertEquals(3, greenMail.getReceivedMessages().length);
		MimeMessage client = greenMail.getReceivedMessagesForDomain("a@localhost")[0];
		MimeMessage dev = greenMail.getReceivedMessagesForDomain("dev@localhost")[0];

		assertEquals("a@localhost, b@localhost", client.getHeader("To", ","));
		assertTrue(client.getSubject().startsWith("nPrep System Alert @ "));
		assertEquals("1", client.getHeader("X-Priority")[0]);
		String clientBody = GreenMailUtil.getBody(client);
		assertTrue(clientBody.contains("message shown"));
		assertFalse(clientBody.contains("message hidden"));

		assertEquals("dev@localhost", dev.getHeader("To", ","));
		assertEquals(client.getSubject(), dev.getSubject());
		Multipart parts = (Multipart) dev.getContent();
		assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
		assertTrue(((String) parts.getBodyPart(0).getContent()).contains("message hidden"));
		String fileName = parts.getBodyPart(1).getFileName();
		assertTrue(GreenMailUtil.getBody(parts.getBodyPart(1)).contains("\"MESSAGES\""));
		// No file with the attachment's name may remain in the working directory once the mail has
		// been sent.
		assertFalse(new File("/tenx/working/" + fileName).exists());
	}

	@Test
	void sendsNoClientMailWithoutClientAlertsAndNothingUnlessAllowed() throws Exception {
		// allowSendEmail is not called, so nothing is sent even though a client-visible alert
		// exists.
		alerts(true).sendEmail(false);
		assertEquals(0, greenMail.getReceivedMessages().length);

		// No alert is client-visible here, so only the developer mail is sent.
		alerts(false).allowSendEmail().sendEmail(true);
		assertEquals(1, greenMail.getReceivedMessages().length);
		assertEquals("dev@localhost", greenMail.getReceivedMessages()[0].getHeader("To", ","));
	}

	@Test
	void failedSendIsLoggedNotThrown() throws Exception {
		long start = System.currentTimeMillis();
		// Overriding the port to 1 points the mail away from the test server so the send fails;
		// the test passes only if sendEmail does not throw.
		alerts(true).allowSendEmail().setEmailSettings("localhost", 1, "alerts@localhost", "secret").sendEmail(false);
		assertEquals(0, greenMail.getReceivedMessages().length);
		// the attachment of the failed dev mail is deleted too
		assertEquals(0, new File("/tenx/working").listFiles(file -> file.lastModified() >= start).length);
	}
}
