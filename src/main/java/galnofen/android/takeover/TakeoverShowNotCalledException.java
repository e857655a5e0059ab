package galnofen.android.takeover;

/**
 * A takeover that is not to be shown.
 */
public class TakeoverShowNotCalledException extends TakeoverException {
	/**
	 * This (String) constructor is what ExceptionManager.newException looks up.
	 */
	public TakeoverShowNotCalledException(String detailMessage) {
		super(detailMessage);
	}

	public TakeoverShowNotCalledException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
