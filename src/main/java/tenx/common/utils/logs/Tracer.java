package tenx.common.utils.logs;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs through java.util.logging; every line names the application, the class and the method.
 */
public class Tracer {

	private final String _appName;
	private final String _className;
	private final Logger _logger;

	public Tracer(String appName, String className) {
		_appName = appName;
		_className = className;
		_logger = Logger.getLogger(appName + "." + className);
	}

	private void log(Level level, String methodName, String message, Throwable thrown) {
		_logger.logp(level, _className, methodName,
				"[" + _appName + "] " + _className + "." + methodName + ": " + message, thrown);
	}

	/**
	 * Logs at FINE.
	 */
	public void debug(String methodName, String message) {
		log(Level.FINE, methodName, message, null);
	}

	/**
	 * Logs at WARNING.
	 */
	public void warn(String methodName, String message) {
		log(Level.WARNING, methodName, message, null);
	}

	/**
	 * Logs at SEVERE.
	 */
	public void error(String methodName, String message) {
		log(Level.SEVERE, methodName, message, null);
	}

	/**
	 * Logs the throwable and its stack trace at SEVERE.
	 */
	public void error(String methodName, Throwable throwable) {
		log(Level.SEVERE, methodName, String.valueOf(throwable), throwable);
	}
}
