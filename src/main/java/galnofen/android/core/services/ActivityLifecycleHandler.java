package galnofen.android.core.services;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the app's activities: which one is current, and their lifecycle.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {
	private Activity currentActivity;

	public ActivityLifecycleHandler(Activity startActivity) {
		this.currentActivity = startActivity;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		currentActivity = activity;
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
