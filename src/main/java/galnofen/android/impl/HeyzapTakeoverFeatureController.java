/*
 * Tracks, for one Heyzap feature, which ad unit tags are ready to show, and ends the pending
 * takeover held in the AtomicReference it is given. Heyzap's status calls add a tag to the ready
 * set when it is available and remove it when a fetch fails or the ad shows. On hide or on failure
 * to show, the request is taken out of the reference and its callback is told of a dismissal or a
 * failure; completion and incompletion are only logged.
 */
package galnofen.android.impl;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.InterstitialAd;
import com.heyzap.sdk.ads.VideoAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.api.ApiManager;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * Heyzap's listener for one feature: it fetches the ad units to cache, knows which are ready, and
 * tells the shown takeover's callback when its ad is hidden or fails to show.
 */
public class HeyzapTakeoverFeatureController implements HeyzapAds.OnStatusListener, HeyzapAds.OnIncentiveResultListener {
	private static final Logger log = new Logger(HeyzapTakeoverFeatureController.class);
	private final HeyzapFeature feature;
	/**
	 * Holds the request being shown; the listener clears it with getAndSet, so each request gets
	 * at most one final callback from here.
	 */
	private final AtomicReference<TakeoverRequest> takeover;
	private final String pluginName;
	private JSONObject envars;
	private boolean useClientSideCallbacks;
	/**
	 * Tags fetched again after their ad is hidden; setAdunitToCache replaces this list by
	 * reference without copying it.
	 */
	private List<String> adunitToCache = new ArrayList<String>();
	/**
	 * A concurrent set, so isCacheReady needs no lock while listener calls change it.
	 */
	private final Set<String> ready = ConcurrentHashMap.newKeySet();

	public HeyzapTakeoverFeatureController(HeyzapFeature feature, AtomicReference<TakeoverRequest> takeover, String pluginName,
			ApiManager apiManager, JSONObject envars, boolean useClientSideCallbacks) {
		this.feature = feature;
		this.takeover = takeover;
		this.pluginName = pluginName;
		this.envars = envars;
		this.useClientSideCallbacks = useClientSideCallbacks;
	}

	public void setEnvars(JSONObject envars) {
		this.envars = envars;
	}

	public void setUseClientSideCallbacks(boolean useClientSideCallbacks) {
		this.useClientSideCallbacks = useClientSideCallbacks;
	}

	public void setAdunitToCache(ArrayList<String> adunitToCache) {
		this.adunitToCache = adunitToCache;
	}

	/**
	 * Only starts a fetch; the tag counts as ready once onAvailable is called for it.
	 */
	public void cache(String adunit) {
		switch (feature) {
			case INTERSTITIAL:
				InterstitialAd.fetch(adunit);
				break;
			case REWARDEDVIDEO:
				IncentivizedAd.fetch(adunit);
				break;
			case VIDEO:
				VideoAd.fetch(adunit);
				break;
		}
	}

	public boolean isCacheReady(String adunit) {
		// The null check is needed because a ConcurrentHashMap key set throws on a null lookup.
		return adunit != null && ready.contains(adunit);
	}

	@Override
	public void onAvailable(String tag) {
		ready.add(tag);
	}

	@Override
	public void onFailedToFetch(String tag) {
		ready.remove(tag);
	}

	@Override
	public void onShow(String tag) {
		// A shown ad is used up, so its tag stays not ready until fetched again.
		ready.remove(tag);
	}

	/**
	 * Dismisses the shown takeover, and fetches the ad unit again when it is one to cache.
	 */
	@Override
	public void onHide(String tag) {
		// Clearing the reference before the callback runs means a later hide or failure finds null
		// and tells nobody a second time.
		TakeoverRequest request = takeover.getAndSet(null);
		if (request != null) {
			request.getCallback().onTakeoverDismiss(request.getTakeoverEvent());
		}
		// Refetching keeps listed units ready for the next takeover; tags not in the list are not
		// fetched again.
		if (adunitToCache.contains(tag)) {
			cache(tag);
		}
	}

	@Override
	public void onFailedToShow(String tag) {
		TakeoverRequest request = takeover.getAndSet(null);
		if (request != null) {
			// The exception is recorded on the event as well as passed to onTakeoverFail.
			TakeoverException e = new TakeoverException(pluginName + " failed to show " + feature.key + " " + tag);
			request.getTakeoverEvent().addException(e);
			request.getCallback().onTakeoverFail(request.getTakeoverEvent(), e);
		}
	}

	@Override
	public void onComplete(String tag) {
		// With client-side callbacks off, the log line adds that the server grants the reward.
		log.d("%s %s completed%s", feature.key, tag, useClientSideCallbacks ? "" : ", rewarded by the server");
	}

	@Override
	public void onIncomplete(String tag) {
		log.d("%s %s not completed", feature.key, tag);
	}
}
