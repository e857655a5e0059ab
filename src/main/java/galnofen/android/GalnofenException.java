package galnofen.android;

import galnofen.android.core.api.ApiPayload;

import org.json.JSONObject;

/**
 * Base of the SDK's own failures.
 */
public class GalnofenException extends Exception {

	public GalnofenException(String detailMessage) {
		super(detailMessage);
	}

	public GalnofenException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public GalnofenException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * The failure that an error reply tells of, as "code: message"; the code is the given default
	 * when the reply names none.
	 */
	public static GalnofenException transformFrom(ApiPayload apiPayload, String defaultCode) {
		JSONObject error = apiPayload.getError();
		// An error with no "code" takes the default code. For example, {"message":"bad"} with the
		// default "API_ERROR" gives "API_ERROR: bad".
		String code = error != null ? error.optString("code", defaultCode) : defaultCode;
		// With no message, only the code is kept, such as "API_ERROR".
		String message = error != null ? error.optString("message", null) : null;
		return new GalnofenException(message != null ? code + ": " + message : code);
	}
}
