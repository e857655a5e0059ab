/*
 * Keeps the activity most recently created or resumed, starting from the one given at
 * construction, and forwards each lifecycle event except saved instance state to the
 * ActivityLifecycleCallback that the callback center gives for the system channel. The callback is
 * looked up again on every event rather than kept in a field.
 */
package galnofen.android.core.services;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;

/**
 * Follows the app's activities: which one is current, and their lifecycle, which it tells the
 * plugins on the system channel.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {
	private Activity currentActivity;

	public ActivityLifecycleHandler(Activity startActivity) {
		this.currentActivity = startActivity;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	private ActivityLifecycleCallback plugins() {
		CallbackCenter center = CallbackCenter.getInstance();
		return center.getCallback(ActivityLifecycleCallback.class, center.getChannelManager().getSystemChannel());
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Set on create as well as on resume, so a new activity is current even before it resumes.
		currentActivity = activity;
		plugins().onCreate(activity, savedInstanceState);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		plugins().onStart(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Resuming an earlier activity makes it current again, while pause, stop and destroy leave
		// the field as it is.
		currentActivity = activity;
		plugins().onResume(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		plugins().onPause(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		plugins().onStop(activity);
	}

	/**
	 * Saved state is not forwarded, since ActivityLifecycleCallback has no event for it.
	 */
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		plugins().onDestroy(activity);
	}
}
