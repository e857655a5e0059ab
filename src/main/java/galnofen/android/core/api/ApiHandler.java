package galnofen.android.core.api;

/**
 * Receives, on the main thread, the replies to the API method it names.
 */
public interface ApiHandler {
	/**
	 * Matched with equals against each call's method; a null here never matches.
	 */
	public String getApiMethod();

	public void handleResponse(Api api, ApiPayload apiPayload);

	public void handleFailure(Api api, ApiPayload apiPayload);
}
