package galnofen.android.core.plugin;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenContext;
import galnofen.android.GalnofenServices;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.plugin.interfaces.Plugin;
import galnofen.android.core.task.Task;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the plugins: their name, envars, own storage, tasks and enabled flag, and empty
 * activity lifecycle hooks. The plugin manager sets them up.
 */
public abstract class BasePlugin implements Plugin, GalnofenCallback {
	private String name;
	private Galnofen galnofen;
	private JSONObject envars = new JSONObject();
	/**
	 * null until init is tried, then true on success or false on failure. Init runs only while it
	 * is null.
	 */
	private Boolean initialized;
	private final List<Task> tasks = new ArrayList<Task>();

	/**
	 * Called before the envars are set and before init, so the name and galnofen getters work
	 * inside init.
	 */
	void attach(String name, Galnofen galnofen) {
		this.name = name;
		this.galnofen = galnofen;
	}

	Boolean getInitialized() {
		return initialized;
	}

	void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	void setEnvars(JSONObject envars) {
		this.envars = envars;
	}

	void stopTasks() {
		for (Task task : tasks) {
			task.stop();
		}
	}

	public String getName() {
		return name;
	}

	public JSONObject getEnvars() {
		return envars;
	}

	@Override
	public JSONObject getDefaultEnvars() throws JSONException {
		// null means no defaults; only the settings' and the server's envars make up the envars.
		return null;
	}

	/**
	 * Whether init succeeded and the envars do not set "enabled" to false.
	 */
	public boolean isEnabled() {
		// For example, a successful init with {"enabled":false} gives false, and with no "enabled"
		// key gives true.
		return Boolean.TRUE.equals(initialized) && envars.optBoolean("enabled", true);
	}

	public GalnofenContext getGalnofenContext() {
		// Valid only after attach; before it, galnofen is null.
		return galnofen.getGalnofenContext();
	}

	public GalnofenServices getGalnofenServices() {
		return galnofen.getGalnofenServices();
	}

	public CallbackCenter getCallbackCenter() {
		return galnofen.getGalnofenServices().getCallbackCenter();
	}

	/**
	 * The envars of one feature of the plugin, such as a takeover's ad units; null for none.
	 */
	protected JSONObject getFeatureParams(String feature) {
		return envars.optJSONObject(feature);
	}

	public Logger.LogLevel getLogLevel() {
		return Logger.getLogLevel();
	}

	protected void save(String key, String value) {
		getGalnofenServices().getStore().save(key, value, this);
	}

	protected Object get(String key) {
		return getGalnofenServices().getStore().get(key, this);
	}

	protected void remove(String key) {
		getGalnofenServices().getStore().remove(key, this);
	}

	/**
	 * Runs the task on the main looper each time its countdown fires, until the SDK restarts.
	 */
	protected void runTask(Task task) {
		// Kept so that stopTasks can stop it when the plugin manager unloads.
		tasks.add(task);
		task.start();
	}

	/**
	 * Empty, so a plugin overrides only the hooks it needs.
	 */
	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	public void onStart(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}
}
