package galnofen.android.core.plugin.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plugin that the plugin manager loads, by name, from the settings file.
 */
public interface Plugin {
	/**
	 * Sets the plugin up from its envars; a plugin whose init throws stays disabled.
	 */
	public void init() throws Exception;

	/**
	 * The envars that apply where the settings and the server give none; null for none.
	 */
	public JSONObject getDefaultEnvars() throws JSONException;
}
