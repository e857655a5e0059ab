package galnofen.android.core.plugin.callbacks;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Told when a plugin's envars are first loaded, and when the server's envars change them.
 */
public interface EnvarsLifecycleCallback extends GalnofenCallback {
	public void onEnvarsLoaded();

	/**
	 * HeyzapPlugin rebuilds its cache settings on this call and on onEnvarsLoaded alike.
	 */
	public void onEnvarsUpdate();
}
