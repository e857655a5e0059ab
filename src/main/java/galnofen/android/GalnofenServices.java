/*
 * Builds and holds the services for one start of the SDK: the given store, an API handler
 * registry, an API manager that reads that same registry, an opt-out object wired to the callback
 * center, and an activity lifecycle handler seeded with the starting activity.
 */
package galnofen.android;

import android.app.Activity;

import galnofen.android.core.api.ApiHandlerRegistry;
import galnofen.android.core.api.ApiManager;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.services.ActivityLifecycleHandler;
import galnofen.android.core.services.Store;
import galnofen.android.optout.OptOut;

/**
 * The services that the SDK's parts share once it has started.
 */
public class GalnofenServices {
	private final Store store;
	private final OptOut optOut;
	private final ActivityLifecycleHandler activityLifecycleHandler;
	/**
	 * Created before the API manager so both share one list; handlers registered later through the
	 * getter still get its replies.
	 */
	private final ApiHandlerRegistry apiHandlerRegistry = new ApiHandlerRegistry();
	private final ApiManager apiManager;

	public GalnofenServices(GalnofenContext galnofenContext, Store store, Activity startActivity) {
		this.store = store;
		this.apiManager = new ApiManager(galnofenContext, apiHandlerRegistry);
		this.optOut = new OptOut(store, getCallbackCenter());
		this.activityLifecycleHandler = new ActivityLifecycleHandler(startActivity);
	}

	/**
	 * Returns the process-wide singleton, so every services instance shares one center.
	 */
	public CallbackCenter getCallbackCenter() {
		return CallbackCenter.getInstance();
	}

	public Store getStore() {
		return store;
	}

	public OptOut getOptOut() {
		return optOut;
	}

	public ActivityLifecycleHandler getActivityLifecycleHandler() {
		return activityLifecycleHandler;
	}

	public ApiHandlerRegistry getApiHandlerRegistry() {
		return apiHandlerRegistry;
	}

	public ApiManager getApiManager() {
		return apiManager;
	}
}
