/*
 * Wraps a reply JSON and reads its error and params sections; ApiParams puts an empty object in
 * place of missing params so a traversal never starts from null.
 */
package galnofen.android.core.api;

import galnofen.android.util.JsonHelper;

import org.json.JSONObject;

/**
 * A reply of the server: {"method", "params", and "error" {"code", "message"} when it failed}.
 */
public class ApiPayload {
	private final JSONObject payload;

	public ApiPayload(JSONObject payload) {
		this.payload = payload;
	}

	public JSONObject getPayload() {
		return payload;
	}

	public JSONObject getError() {
		// Null when the reply has no error key or its value is not an object; ApiManager treats
		// non-null as failure.
		return payload.optJSONObject("error");
	}

	public ApiParams getApiParams() {
		return new ApiParams(payload.optJSONObject("params"));
	}

	public static class ApiParams {
		private final JSONObject params;

		ApiParams(JSONObject params) {
			this.params = params != null ? params : new JSONObject();
		}

		public JsonHelper.Traverse getParamTraverse(String name) {
			return JsonHelper.traverse(params, name);
		}
	}
}
