package galnofen.android.takeover;

/**
 * A takeover whose settings lack what it needs.
 */
public class TakeoverConfigException extends TakeoverException {
	/**
	 * This (String) constructor is what ExceptionManager.newException looks up.
	 */
	public TakeoverConfigException(String detailMessage) {
		super(detailMessage);
	}

	public TakeoverConfigException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
