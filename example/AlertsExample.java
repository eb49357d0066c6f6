/*
 * Builds two alerts, gathers them with a system property into one SystemAlerts, prints its JSON,
 * prints one realized template string, prints the rows extracted from the orders file, and finally
 * sends the alert e-mails. The e-mail step comes last, so everything printed before it still
 * appears even when the SMTP call throws out of main.
 */
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.List;
import java.util.Map;

import tenx.common.expressions.XpnCommonMaps;
import tenx.common.utils.advanced.alerts.AlertLevel;
import tenx.common.utils.advanced.alerts.SystemAlert;
import tenx.common.utils.advanced.alerts.SystemAlerts;
import tenx.common.utils.advanced.json.JsonRecordSet;
import tenx.common.utils.advanced.string.StringRealizer;

/**
 * Runs each job of the library once: alerts as JSON, one template, rows from example/orders.json,
 * and the alert e-mails to the SMTP host and port given as arguments (localhost 3025 by default).
 */
public class AlertsExample {

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "localhost";
		// A second argument that is not a whole number makes parseInt throw NumberFormatException
		// before any alert is built.
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 3025;

		SystemAlert notice = new SystemAlert();
		notice.setTraceLevel(AlertLevel.LOG_DEV_AND_CLIENT.name());
		notice.setUniqueId("A-1");
		notice.setAppName("example");
		notice.setClassName("AlertsExample");
		notice.setMethodName("main");
		notice.setMessage("The nightly import finished late.");
		notice.visibleToClient();
		notice.save();

		SystemAlert failure = new SystemAlert();
		failure.setTraceLevel(AlertLevel.LOG_AND_DEV.name());
		failure.setUniqueId("A-2");
		failure.setThrowable(new IllegalStateException("The price feed did not answer."));
		failure.save();

		SystemAlerts alerts = new SystemAlerts(List.of("client@localhost; dev@localhost"), List.of("dev@localhost"), "example")
				.addSystemProperty("environment", "example")
				.addAlert(notice)
				.addAlert(failure);
		System.out.println(alerts.getAlertsJson());

		System.out.println(new StringRealizer("example").newString()
				.putAdditionalInfo("###NAME###", "Ann")
				.setUnrealizedString("Hi ###NAME###, ***yyyy***: @@@(1+2)*3@@@")
				.setFunctionMap(XpnCommonMaps.COMMON_DEFAULT_XFN_MAP)
				.setOperatorMap(XpnCommonMaps.COMMON_DEFAULT_XOP_MAP)
				.realize()
				.getRealizedString());

		// readTree throws if the file is missing or is not JSON; path() yields a missing node
		// rather than null when "instructions" or "input" is absent.
		JsonNode orders = new ObjectMapper().readTree(new File("example/orders.json"));
		JsonRecordSet rows = new JsonRecordSet(orders.path("instructions"), orders.path("input"), Map.of("###SRC###", "feed"), "example");
		rows.extract();
		rows.getResultSet().forEach(System.out::println);

		// The host and port from the arguments reach only this call; nothing earlier depends on
		// them.
		alerts.allowSendEmail().setEmailSettings(host, port, "alerts@localhost", "secret").sendEmail(false);
		System.out.println("Alert e-mails handed to " + host + ":" + port);
	}
}
