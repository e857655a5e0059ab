package galnofen.android.core.api.exception;

import galnofen.android.GalnofenException;

/**
 * An API call that could not be sent.
 */
public class ApiException extends GalnofenException {
	/**
	 * Thrown before any request is queued, so no handler hears of the call.
	 */
	public ApiException(String detailMessage) {
		super(detailMessage);
	}
}
