package galnofen.android.appevent.impl;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Told when a new session of the app starts.
 */
public interface AppSessionCallback extends GalnofenCallback {
	/**
	 * Dispatched through a callback center proxy, so it stays void.
	 */
	public void onNewSessionStart();
}
