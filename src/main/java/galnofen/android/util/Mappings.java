package galnofen.android.util;

import org.json.JSONObject;

/**
 * Maps keys to values through a JSON object of envars, such as event names to tracker codes.
 */
public class Mappings {
	private final JSONObject mappings;

	public Mappings(JSONObject mappings) {
		this.mappings = mappings;
	}

	/**
	 * The mapped value as a string, or null when there is no mapping for the key.
	 */
	public String map(String key) {
		if (mappings == null || key == null || !mappings.has(key)) {
			return null;
		}
		// Values that are not strings, such as numbers, come back in their string form.
		return mappings.optString(key, null);
	}
}
