package galnofen.android.app;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Told at each start of the SDK: the previous launch time (0 on the first), the launch count
 * including this one, and whether this launch is on another calendar day than the last.
 */
public interface AppLaunchCallback extends GalnofenCallback {
	/**
	 * Dispatched through the callback center's proxy, which returns null, so this must stay void.
	 */
	public void onAppLaunch(long lastLaunchTime, long totalLaunches, boolean isNewDay);
}
