/*
 * Connects the Heyzap ad SDK to the takeover plugin system. `init` builds one controller per
 * `HeyzapFeature`, and these controllers share the `takeover` reference. The first `onCreate` or
 * `loadTakeover` starts the SDK once and registers the controllers as its status and incentive
 * listeners. Envars callbacks push fresh config to every controller and pre-cache the adunits
 * flagged for caching. `loadTakeover` displays an ad for the requested feature and adunit, while
 * the availability queries ask the matching controller whether that adunit is cached.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.InterstitialAd;
import com.heyzap.sdk.ads.VideoAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.InvalidArgumentException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.HeyzapFeature;
import galnofen.android.impl.HeyzapTakeoverFeatureController;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverConfigException;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.TakeoverShowNotCalledException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin(version = "5.3.1", minimumOSVersion = 11, preload = true)
public class HeyzapPlugin extends BasePlugin implements TakeoverPlugin, galnofen.android.core.plugin.interfaces.Plugin, ActivityLifecycleCallback, EnvarsLifecycleCallback  {

	public static Logger logger = new Logger(HeyzapPlugin.class);

	private static String CACHE_KEY = "cache";
	private static String APPID_KEY = "appId";
	private static String SHOW_TEST_SUITE_KEY = "showTestSuite";
	private static String USE_CLIENTSIDE_CALLBACKS_KEY = "useClientSideCallbacks";
	private static String ALLOW_NONCACHED_TAKEOVER_KEY = "showNonCachedAds";

	/**
	 * Holds the request whose ad is on screen; `loadTakeover` refuses a new one while it is
	 * non-null, and the same reference is handed to every controller.
	 */
	private AtomicReference<TakeoverRequest> takeover = new AtomicReference<TakeoverRequest>();

	/**
	 * Filled once in `init`, with one entry per `HeyzapFeature`; the same controller objects
	 * become the SDK listeners in `setupHeyzap`.
	 */
	private HashMap<HeyzapFeature, HeyzapTakeoverFeatureController> heyzapTakeoverFeatureControllerMap =  new HashMap<HeyzapFeature, HeyzapTakeoverFeatureController>();

	/**
	 * Guards `setupHeyzap` so the SDK is started and its listeners registered only once per plugin
	 * instance.
	 */
	private AtomicBoolean setupDone = new AtomicBoolean(false);

	@Override
	public void init() {
		// Missing envar defaults to false, meaning rewarded videos are shown with server-side
		// custom data.
		boolean useClientSideCallbacks = getEnvars().optBoolean(USE_CLIENTSIDE_CALLBACKS_KEY, false);
		for(HeyzapFeature f : HeyzapFeature.values()) {
			this.heyzapTakeoverFeatureControllerMap.put
            (
				f,
			   	new HeyzapTakeoverFeatureController
                (
					f,
					this.takeover,
					getName(),
					getGalnofenServices().getApiManager(),
					getEnvars(),
					useClientSideCallbacks
				)
			);
		}
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		setupHeyzap(activity);
	}

	/**
	 * Synchronized together with the `setupDone` check so that `onCreate` and `loadTakeover`
	 * cannot both start the SDK.
	 */
	private synchronized void setupHeyzap(Activity activity) {
		if( !setupDone.get() ) {
			String appId = getEnvars().optString(APPID_KEY);

			// An empty or absent `appId` aborts setup with an unchecked exception, and `setupDone`
			// stays false, so the next call tries again.
			if (TextUtils.isEmpty(appId))
				throw new RuntimeException(APPID_KEY+" field not found");

			// Debug mode holds when the current log level compares at or above `Debug` in
			// `Logger.LogLevel` ordering.
			boolean debugEnabled = getLogLevel().compareTo(Logger.LogLevel.Debug) >= 0;

			HeyzapAds.start(appId, activity);
			InterstitialAd.setOnStatusListener(this.heyzapTakeoverFeatureControllerMap.get(HeyzapFeature.INTERSTITIAL));
			IncentivizedAd.setOnStatusListener(this.heyzapTakeoverFeatureControllerMap.get(HeyzapFeature.REWARDEDVIDEO));
			VideoAd.setOnStatusListener(this.heyzapTakeoverFeatureControllerMap.get(HeyzapFeature.VIDEO));
			// The rewarded-video controller is registered twice: once for status events and once
			// for incentive results.
			IncentivizedAd.setOnIncentiveResultListener(this.heyzapTakeoverFeatureControllerMap.get(HeyzapFeature.REWARDEDVIDEO));

			// The SDK test suite opens only when the envar asks for it and debug logging is on, so
			// a stray envar alone never shows it.
			if (getEnvars().optBoolean(SHOW_TEST_SUITE_KEY) && debugEnabled) {
				HeyzapAds.startTestActivity(activity);
			}

			// Runs before `setupDone` is set, so adunits are cached right after the SDK has
			// started.
			updateCacheConfig();

			this.setupDone.set(true);
		}
	}

	/**
	 * Re-applies the current envars to every controller and rebuilds each controller's cache list
	 * from that feature's params. For example, params `{"home":{"cache":true},"pause":{}}` cache
	 * `"home"` only and store `["home"]`.
	 */
	synchronized public void updateCacheConfig() {
		try {
			JSONObject envars = getEnvars();

			boolean useClientSideCallbacks = envars.optBoolean(USE_CLIENTSIDE_CALLBACKS_KEY, false);

			for(HeyzapFeature feature : HeyzapFeature.values()) {
				HeyzapTakeoverFeatureController controller = this.heyzapTakeoverFeatureControllerMap.get(feature);
				// Keys of this object are adunit names; each value may carry a boolean `cache`
				// flag.
				JSONObject takeoverParams = getFeatureParams(feature.key);

				controller.setEnvars(envars);
				controller.setUseClientSideCallbacks(useClientSideCallbacks);

				// Features without params keep their previous cache list, since `setAdunitToCache`
				// is not called for them.
				if (takeoverParams != null) {
					ArrayList<String> adunitToCache = new ArrayList<String>();
					Iterator<String> takeoverKeys = takeoverParams.keys();
					while (takeoverKeys.hasNext()) {
						String adunit = takeoverKeys.next();
						if(JsonHelper.traverse(takeoverParams, adunit, CACHE_KEY).asBoolean(false)) {
							controller.cache(adunit);
							adunitToCache.add(adunit);
						}
					}
					controller.setAdunitToCache(adunitToCache);
				}
			}
		}
		catch(Exception e) {
			// Any failure stops the loop, so features after the failing one are not updated on
			// this pass.
			logger.e("caching failed", e);
		}
	}

    // helper method that creates the customData to be reported to the SDK
    private String customData(){

        // Reads the default reward product and quantity from the envars path
        // `rewards.rewardedVideo`; `productId` is null when that path is absent.
        String productId = JsonHelper.traverse(getEnvars(), "rewards", "rewardedVideo", "defaultProductId").asString(null);
        int qty = JsonHelper.traverse(getEnvars(), "rewards", "rewardedVideo", "qty").asInt();

        JSONObject customData = new JSONObject();
        try {
            customData.put("installId", getGalnofenContext().getDeviceId().getInstallId());
            customData.put("appId", getGalnofenContext().getAppId());
            customData.put("platform", "android");

            // `productId` and `qty` are added only when they carry a value: a non-empty id and a
            // positive quantity.
            if(productId != null && !productId.isEmpty())
                customData.put("productId", productId);

            if(qty > 0)
                customData.put("qty", qty);
        }
        catch(JSONException e) {
            // On a JSON error, the fields added before the failure are still returned.
            logger.e("Unable to create customData", e);
        }

        return customData.toString();
    }

    @Override
	public void loadTakeover(TakeoverRequest takeoverRequest) {
		// The load callback fires before any check, so a failing request sees `onTakeoverLoad`
		// followed by `onTakeoverFail`.
		takeoverRequest.getCallback().onTakeoverLoad(takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());
		try {
			if (this.takeover.get() != null) {
				throw ExceptionManager.newException(TakeoverShowNotCalledException.class, "already has a takeover");
			}

			Activity activity = takeoverRequest.getTakeoverEvent().getActivity();
			if (activity == null) {
				throw ExceptionManager.newException(TakeoverException.class, "activity not found");
			}
			// Lets a takeover start the SDK when `onCreate` has not yet done so; a missing `appId`
			// here escapes as a `RuntimeException` instead of a takeover failure.
			this.setupHeyzap(activity);

			// When the response does not want the built-in view, no ad is shown and the request is
			// failed.
			if (!takeoverRequest.getTakeoverResponse().isShowBuiltInView()) {
				throw ExceptionManager.newException(TakeoverShowNotCalledException.class);
			}

			if (!setupDone.get() ) {
				throw ExceptionManager.newException(TakeoverException.class, "heyzap have not initialize");
			}

			HeyzapFeature feature = HeyzapFeature.lookup(takeoverRequest.getFeature());
			// The request param names the Heyzap adunit to display.
			String adunit = takeoverRequest.getParam();

			if (adunit == null) {
				throw ExceptionManager.newException(TakeoverConfigException.class, "adunit not found");
			}

			logger.d("Showing Takeover for feature %s %s", feature.key, adunit);

			switch (feature) {
				case INTERSTITIAL:
					InterstitialAd.display(activity, adunit);
					break;

				case REWARDEDVIDEO:
                    // Server-side rewards send the custom data JSON with the display call, while
                    // client-side mode sends none.
                    if(!getEnvars().optBoolean(USE_CLIENTSIDE_CALLBACKS_KEY))
                        IncentivizedAd.display(activity, adunit, customData());
                    else
                        IncentivizedAd.display(activity, adunit);
					break;

				case VIDEO:
					VideoAd.display(activity, adunit);
					break;

				default:
					throw ExceptionManager.newException(
					TakeoverFeatureNotSupportedException.class,
					"Unknown Error");

			}

			// Recorded only after a display call returns without throwing, so failed requests
			// never block later loads.
			takeover.set(takeoverRequest);
		} catch (InvalidArgumentException exception) {
			TakeoverException e = ExceptionManager.newException(
				TakeoverFeatureNotSupportedException.class,
				takeoverRequest.getFeature(),
				exception);

			logger.i("feature is not supported", e);

			takeoverRequest.getTakeoverEvent().addException(e);

			takeoverRequest.getCallback().onTakeoverFail(
				takeoverRequest.getTakeoverEvent(),
				e);

		} catch (TakeoverException exception) {
			TakeoverException e = ExceptionManager.newException(
				TakeoverException.class,
				takeoverRequest.getFeature(),
				exception);

			logger.i("takeover failed", e);

			takeoverRequest.getTakeoverEvent().addException(e);

			takeoverRequest.getCallback().onTakeoverFail(
				takeoverRequest.getTakeoverEvent(),
				e);
		}
	}

	@Override
	public boolean isAvailable(TakeoverRequest takeoverRequest) {

		boolean state = true;

		try {
			// A controller that cannot be resolved, or an error it throws, is only logged, and
			// `state` stays true.
			state = this.heyzapTakeoverFeatureControllerMap
				.get(HeyzapFeature.lookup(takeoverRequest.getFeature()))
				.isCacheReady(takeoverRequest.getParam());
		} catch (Throwable e) {
			logger.w("Error getting cache information");
		}

		// Reports available when the device is online and non-cached ads are allowed, or else when
		// the adunit is cached.
		return (this.getGalnofenContext().isOnline() && this.getEnvars().optBoolean(ALLOW_NONCACHED_TAKEOVER_KEY, false)) || state;
	}

	@Override
	public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
		// A request with no feature is treated as an interstitial.
		if (takeoverRequest.getFeature() == null) {
			takeoverRequest.setFeature(HeyzapFeature.INTERSTITIAL.key);
		}

		return takeoverRequest;
	}

	/**
	 * Availability is 1 when the plugin is enabled and 0 otherwise; cache errors are only logged.
	 */
	public TakeoverAvailability getAvailability(TakeoverRequest takeoverRequest) {
		int availablity = 0;

		if (this.isEnabled()) {
			availablity += 1;
		}

		try {
			boolean state = this.heyzapTakeoverFeatureControllerMap
				.get(HeyzapFeature.lookup(takeoverRequest.getFeature()))
				.isCacheReady(takeoverRequest.getParam());

			if (state) {
				availablity *= 1;
			}

		} catch (Throwable e) {
			logger.w("Error getting cache information");
		}

		return new TakeoverAvailability(availablity, true);
	}

	@Override
    public void onEnvarsUpdate() {
       // Pushes the updated envars to every controller and refreshes which adunits are cached.
       updateCacheConfig();
    }

	@Override
	public void onEnvarsLoaded() {
		// Same refresh as on update, run once the envars first arrive.
		updateCacheConfig();
	}

}
