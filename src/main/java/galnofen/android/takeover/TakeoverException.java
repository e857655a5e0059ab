package galnofen.android.takeover;

import galnofen.android.GalnofenException;

/**
 * A takeover that could not be loaded or shown.
 */
public class TakeoverException extends GalnofenException {
	/**
	 * This (String) constructor is what ExceptionManager.newException looks up.
	 */
	public TakeoverException(String detailMessage) {
		super(detailMessage);
	}

	public TakeoverException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
