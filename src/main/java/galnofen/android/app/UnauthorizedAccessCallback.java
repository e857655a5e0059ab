package galnofen.android.app;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Told when the server does not authorize the application id.
 */
public interface UnauthorizedAccessCallback extends GalnofenCallback {
	/**
	 * Dispatched through a callback center proxy, so it stays void.
	 */
	public void onAccessDeny();
}
