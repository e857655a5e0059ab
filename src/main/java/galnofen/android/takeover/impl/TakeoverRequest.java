package galnofen.android.takeover.impl;

import android.app.Activity;

import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;

/**
 * A request for a takeover of a feature (such as "offerwall" or "interstitial"), with its param
 * (such as an ad unit), the activity to show over, and the callback to tell.
 */
public class TakeoverRequest {
	/**
	 * Not final because setDefaultValues can fill a null feature.
	 */
	private String feature;
	private final String param;
	private final TakeoverEvent takeoverEvent;
	private final TakeoverResponse takeoverResponse;
	private final TakeoverCallback callback;

	/**
	 * A null param makes HeyzapPlugin fail the load with TakeoverConfigException.
	 */
	public TakeoverRequest(String feature, String param, Activity activity, boolean showBuiltInView, TakeoverCallback callback) {
		this.feature = feature;
		this.param = param;
		// Each request gets its own event and response, so exceptions from one request never mix
		// with another's.
		this.takeoverEvent = new TakeoverEvent(activity);
		this.takeoverResponse = new TakeoverResponse(showBuiltInView);
		this.callback = callback;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getParam() {
		return param;
	}

	public TakeoverEvent getTakeoverEvent() {
		return takeoverEvent;
	}

	public TakeoverResponse getTakeoverResponse() {
		return takeoverResponse;
	}

	public TakeoverCallback getCallback() {
		return callback;
	}
}
