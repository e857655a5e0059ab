package galnofen.android.takeover;

/**
 * A takeover of a feature that the plugin does not support.
 */
public class TakeoverFeatureNotSupportedException extends TakeoverException {
	/**
	 * This (String) constructor is what ExceptionManager.newException looks up; it is used for
	 * unknown features.
	 */
	public TakeoverFeatureNotSupportedException(String detailMessage) {
		super(detailMessage);
	}

	public TakeoverFeatureNotSupportedException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
