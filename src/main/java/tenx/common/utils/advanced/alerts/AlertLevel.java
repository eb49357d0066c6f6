package tenx.common.utils.advanced.alerts;

/**
 * Defined levels of alerts
 */
public enum AlertLevel
{
	LOG_ONLY,
	/**
	 * Reordering these constants changes their ordinal() values and compareTo results.
	 */
	LOG_AND_DEV,
	LOG_DEV_AND_CLIENT
}
