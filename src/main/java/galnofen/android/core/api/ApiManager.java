/*
 * Turns a call into a JSON POST on a single background thread, then posts the parsed reply to the
 * main looper for every handler of the call's method. execute fails only when serverUrl is unset.
 * Any later failure, from connecting to parsing, becomes an error reply, so handlers still hear
 * back. A reply with an error object goes to handleFailure, any other to handleResponse.
 */
package galnofen.android.core.api;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import galnofen.android.GalnofenContext;
import galnofen.android.GalnofenException;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends API calls to the game-services server named by the settings' serverUrl, one at a time in
 * the background, and hands each reply on the main thread to the handlers of its method. A request
 * that fails is handed on as an error reply with code REQUEST_FAILED and the request's params.
 */
public class ApiManager {
	private static final Logger log = new Logger(ApiManager.class);
	private final GalnofenContext galnofenContext;
	private final ApiHandlerRegistry registry;
	/**
	 * Static, so all ApiManager instances in the process share one worker and calls run one after
	 * another in submission order.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ApiManager(GalnofenContext galnofenContext, ApiHandlerRegistry registry) {
		this.galnofenContext = galnofenContext;
		this.registry = registry;
	}

	public void execute(final String method, final JSONObject params) throws ApiException {
		final String serverUrl = galnofenContext.getSettings().optString("serverUrl", null);
		if (serverUrl == null) {
			throw new ApiException("no serverUrl in the settings");
		}
		final Api api = new Api(method, params);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final ApiPayload payload = new ApiPayload(send(serverUrl, api));
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						deliver(api, payload);
					}
				});
			}
		});
	}

	private JSONObject send(String serverUrl, Api api) {
		try {
			JSONObject request = new JSONObject();
			request.put("appId", galnofenContext.getAppId());
			request.put("installId", galnofenContext.getDeviceId().getInstallId());
			request.put("method", api.getMethod());
			request.put("params", api.getParams());
			// The body sent is {appId, installId, method, params}; connect and read each time out
			// after 10 seconds.
			HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();
			// For an HTTP error status getInputStream throws, so a 4xx or 5xx reply, like a body
			// that is not a JSON object, ends in the catch below as REQUEST_FAILED.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			log.w("API request %s failed: %s", api.getMethod(), e);
			try {
				return new JSONObject().put("method", api.getMethod()).put("params", api.getParams())
						.put("error", new JSONObject().put("code", "REQUEST_FAILED").put("message", e.toString()));
			} catch (JSONException never) {
				// put throws only for a null name or a non-finite number, and neither occurs here.
				throw new IllegalStateException(never);
			}
		}
	}

	private void deliver(Api api, ApiPayload payload) {
		// Any error object counts, whether the server sent it or send built it; the exception text
		// is code plus message, such as REQUEST_FAILED: java.net.SocketTimeoutException, and the
		// code is API_ERROR when the server's error names none.
		boolean failed = payload.getError() != null;
		if (failed) {
			api.addException(GalnofenException.transformFrom(payload, "API_ERROR"));
		}
		for (ApiHandler handler : registry.getApiHandlers(api.getMethod())) {
			// A handler that throws is logged and the remaining handlers are still called; with no
			// handler for the method the reply goes nowhere.
			try {
				if (failed) {
					handler.handleFailure(api, payload);
				} else {
					handler.handleResponse(api, payload);
				}
			} catch (RuntimeException e) {
				log.e("API handler failed", e);
			}
		}
	}
}
