package galnofen.android.core.plugin.callbacks;

import android.app.Activity;
import android.os.Bundle;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * The lifecycle events of the app's activities, told to the plugins on the system channel.
 */
public interface ActivityLifecycleCallback extends GalnofenCallback {
	/**
	 * savedInstanceState is null when the activity starts fresh, as in Android's own callback.
	 */
	public void onCreate(Activity activity, Bundle savedInstanceState);

	public void onStart(Activity activity);

	public void onResume(Activity activity);

	public void onPause(Activity activity);

	public void onStop(Activity activity);

	/**
	 * There is no save-instance-state event; the handler does not forward that one.
	 */
	public void onDestroy(Activity activity);
}
