package galnofen.android.util;

import org.json.JSONObject;

public class JsonHelper {

	/**
	 * Follows the path of keys down nested objects. A missing step gives a traversal of nothing,
	 * whose readers return their defaults.
	 */
	public static Traverse traverse(JSONObject json, String... path) {
		Object value = json;
		for (String key : path) {
			// A step into a non-object, such as an array or a string, yields null instead of
			// throwing.
			value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
		}
		return new Traverse(value);
	}

	public static class Traverse {
		private final Object value;

		Traverse(Object value) {
			// JSON null counts as absent, so every reader returns its default.
			this.value = value == JSONObject.NULL ? null : value;
		}

		public boolean asBoolean(boolean defaultValue) {
			if (value instanceof Boolean) return (Boolean) value;
			if (value instanceof String) return Boolean.parseBoolean((String) value);
			return defaultValue;
		}

		public String asString(String defaultValue) {
			return value != null ? value.toString() : defaultValue;
		}

		public int asInt(int defaultValue) {
			if (value instanceof Number) return ((Number) value).intValue();
			try {
				// A missing value parses as "null" and gives the default, as does a decimal string
				// like "3.5".
				return Integer.parseInt(String.valueOf(value));
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}

		/**
		 * The value as an int, or 0.
		 */
		public int asInt() {
			return asInt(0);
		}

		public JSONObject asJSONObject(JSONObject defaultValue) {
			return value instanceof JSONObject ? (JSONObject) value : defaultValue;
		}
	}
}
