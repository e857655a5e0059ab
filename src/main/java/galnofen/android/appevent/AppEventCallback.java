package galnofen.android.appevent;

import android.app.Activity;

import java.util.Map;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Told of the app's events, by key, with their params.
 */
public interface AppEventCallback extends GalnofenCallback {
	/**
	 * Dispatched through a callback center proxy, so it stays void.
	 */
	public void onEvent(String key, Map<String, String> params, Activity activity);
}
