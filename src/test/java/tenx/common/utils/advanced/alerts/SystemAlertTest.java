/*
 * Exercises the alert object's lifecycle: fields are set, save() freezes it, and only then can it
 * be rendered as client HTML, developer HTML or JSON. The tests check that the client rendering
 * leaves out the stack trace and that an attached throwable supplies the message. They also check
 * that setters throw IllegalStateException after save and readers throw it before.
 */
package tenx.common.utils.advanced.alerts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class SystemAlertTest {

	@Test
	void savedAlertRendersAsHtmlAndJson() throws Exception {
		SystemAlert alert = new SystemAlert();
		alert.setTraceLevel("LOG_DEV_AND_CLIENT");
		alert.setUniqueId("A-1");
		alert.setAppName("app");
		alert.setClassName("Importer");
		alert.setMethodName("run");
		alert.setMessage("Import finished late");
		// Without this call getClientAlertHtml returns null, as the second test asserts.
		alert.visibleToClient();
		alert.save();

		String client = alert.getClientAlertHtml();
		assertTrue(client.contains("</strong>Import finished late</span>"));
		assertTrue(client.contains("Method Name......: </strong>run"));
		assertFalse(client.contains("Stack Trace"));
		// No throwable was set, so the developer view still prints the stack trace line, filled
		// with the unset marker.
		assertTrue(alert.getDevAlertHtml().contains("Stack Trace......: </strong>-stack-trace-not-set-"));

		JsonNode json = new ObjectMapper().readTree(alert.getAlertJson());
		// Exactly nine top-level keys are expected, so adding or removing a JSON field breaks this
		// count.
		assertEquals(9, json.size());
		assertEquals("A-1", json.path("UID").asText());
		assertEquals("Importer", json.path("CLASS_NAME").asText());
		assertTrue(json.path("VISIBLE_TO_CLIENT").asBoolean());
	}

	@Test
	void throwableReplacesMessageAndUnsetFieldsShowMarkers() throws Exception {
		SystemAlert alert = new SystemAlert();
		alert.setMessage("replaced");
		// The throwable's message, not the earlier setMessage text, ends up in MESSAGE below.
		alert.setThrowable(new IllegalStateException("feed down"));
		alert.save();

		assertNull(alert.getClientAlertHtml());
		assertTrue(alert.getDevAlertHtml().contains("IllegalStateException: feed down"));
		JsonNode json = new ObjectMapper().readTree(alert.getAlertJson());
		assertEquals("feed down", json.path("MESSAGE").asText());
		assertEquals("-uid-not-set-", json.path("UID").asText());
		// The stack trace comes from where the exception was built, so it names this test class.
		assertTrue(json.path("STACK_TRACE").asText().contains("SystemAlertTest"));
	}

	@Test
	void settersThrowAfterSaveAndReadersBefore() throws Exception {
		SystemAlert alert = new SystemAlert();
		assertThrows(IllegalStateException.class, alert::getAlertJson);
		assertThrows(IllegalStateException.class, alert::getDevAlertHtml);
		alert.save();
		assertThrows(IllegalStateException.class, () -> alert.setMessage("late"));
		assertThrows(IllegalStateException.class, alert::visibleToClient);
	}
}
