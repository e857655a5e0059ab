/*
 * Each top-level key of the settings names a plugin class to load by reflection, and its value
 * holds that plugin's settings envars. load creates and attaches each plugin, computes its envars
 * and initializes the preload ones; the rest wait for getPlugin. Initialization registers the
 * plugin on the system channel and reports its envars loaded, and a failure disables it for good.
 */
package galnofen.android.core.plugin;

import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import galnofen.android.Galnofen;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the plugins that the settings name, as galnofen.android.plugins.&lt;Name&gt;Plugin. Each
 * plugin's envars are its defaults, overlaid by the settings' and then by the server's. An
 * initialized plugin is registered on the system channel.
 */
public class PluginManager {
	private static final String PLUGIN_PACKAGE = "galnofen.android.plugins.";
	private static final Logger log = new Logger(PluginManager.class);
	private final Galnofen galnofen;
	private final JSONObject settings;
	/**
	 * The server layer of envars; it stays empty until updateEnvars, so plugins loaded before then
	 * have only defaults and settings.
	 */
	private JSONObject serverEnvars = new JSONObject();
	private final Map<String, BasePlugin> plugins = new LinkedHashMap<String, BasePlugin>();

	public PluginManager(Galnofen galnofen, JSONObject settings) {
		this.galnofen = galnofen;
		this.settings = settings != null ? settings : new JSONObject();
	}

	/**
	 * Loads every plugin of the settings and initializes the preload ones.
	 */
	public void load() {
		for (Iterator<String> names = settings.keys(); names.hasNext();) {
			String name = names.next();
			try {
				// The name's first letter is upper-cased and Plugin appended, so adMob loads
				// galnofen.android.plugins.AdMobPlugin; an empty name throws and, like any failure
				// here, is logged and skipped.
				Class<?> type = Class.forName(PLUGIN_PACKAGE + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Plugin");
				Plugin annotation = type.getAnnotation(Plugin.class);
				// A plugin whose minimum API level is above the device's never enters the map, so
				// getPlugin later reports it as not loaded.
				if (annotation.minimumOSVersion() > Build.VERSION.SDK_INT) {
					log.w("plugin %s needs API level %d", name, annotation.minimumOSVersion());
					continue;
				}
				BasePlugin plugin = (BasePlugin) type.newInstance();
				plugin.attach(name, galnofen);
				plugin.setEnvars(envarsOf(name, plugin));
				plugins.put(name, plugin);
				// Other plugins keep initialized at null until their first getPlugin call.
				if (annotation.preload()) {
					init(plugin);
				}
			} catch (Exception e) {
				log.e("plugin " + name + " could not be loaded", e);
			}
		}
	}

	private JSONObject envarsOf(String name, BasePlugin plugin) throws JSONException {
		JSONObject envars = new JSONObject();
		// Later layers win key by key and nested objects are replaced whole: defaults
		// {enabled:true, interval:60}, settings {interval:30} and server {enabled:false} give
		// {enabled:false, interval:30}.
		for (JSONObject layer : new JSONObject[] { plugin.getDefaultEnvars(), settings.optJSONObject(name), serverEnvars.optJSONObject(name) }) {
			if (layer != null) {
				for (Iterator<String> keys = layer.keys(); keys.hasNext();) {
					String key = keys.next();
					envars.put(key, layer.get(key));
				}
			}
		}
		return envars;
	}

	private void init(BasePlugin plugin) {
		// Any Throwable from init or onEnvarsLoaded, Errors included, lands in the catch and
		// leaves the plugin disabled.
		try {
			plugin.init();
			plugin.setInitialized(true);
			CallbackCenter center = galnofen.getGalnofenServices().getCallbackCenter();
			center.register(plugin, center.getChannelManager().getSystemChannel());
			if (plugin instanceof EnvarsLifecycleCallback) {
				((EnvarsLifecycleCallback) plugin).onEnvarsLoaded();
			}
		} catch (Throwable t) {
			plugin.setInitialized(false);
			log.e("plugin " + plugin.getName() + " failed to init and is disabled", t);
		}
	}

	/**
	 * The plugin of that name, initialized on its first use.
	 */
	public synchronized BasePlugin getPlugin(String name) throws PluginException {
		BasePlugin plugin = plugins.get(name);
		if (plugin == null) {
			throw new PluginException("plugin not loaded: " + name);
		}
		// Null means never initialized, so the first caller runs init here; the lock keeps two
		// getPlugin callers from both running it.
		if (plugin.getInitialized() == null) {
			init(plugin);
		}
		// A plugin whose init failed is never retried; every later call throws.
		if (!plugin.getInitialized()) {
			throw new PluginException("plugin disabled: " + name);
		}
		return plugin;
	}

	/**
	 * The loaded plugins that are initialized.
	 */
	public synchronized List<BasePlugin> getPlugins() {
		List<BasePlugin> loaded = new ArrayList<BasePlugin>();
		for (BasePlugin plugin : plugins.values()) {
			if (Boolean.TRUE.equals(plugin.getInitialized())) {
				loaded.add(plugin);
			}
		}
		return loaded;
	}

	/**
	 * Takes the server's envars; each plugin whose envars change is told so.
	 */
	public synchronized void updateEnvars(JSONObject envars) {
		// A null argument clears the server layer, so envars fall back to defaults and settings.
		serverEnvars = envars != null ? envars : new JSONObject();
		for (BasePlugin plugin : plugins.values()) {
			try {
				JSONObject updated = envarsOf(plugin.getName(), plugin);
				// Compared as JSON text, so only a change in content replaces the envars; a plugin
				// not yet initialized takes the new envars without a callback and has them when it
				// inits.
				if (!updated.toString().equals(plugin.getEnvars().toString())) {
					plugin.setEnvars(updated);
					if (Boolean.TRUE.equals(plugin.getInitialized()) && plugin instanceof EnvarsLifecycleCallback) {
						((EnvarsLifecycleCallback) plugin).onEnvarsUpdate();
					}
				}
			} catch (Exception e) {
				log.e("envars of " + plugin.getName() + " could not be updated", e);
			}
		}
	}

	/**
	 * Stops the plugins' tasks and takes them off the system channel, when the SDK restarts.
	 */
	public synchronized void unload() {
		CallbackCenter center = galnofen.getGalnofenServices().getCallbackCenter();
		for (BasePlugin plugin : plugins.values()) {
			plugin.stopTasks();
			center.unregister(plugin, center.getChannelManager().getSystemChannel());
		}
	}
}
