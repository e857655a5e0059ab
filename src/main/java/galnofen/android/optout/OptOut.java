package galnofen.android.optout;

import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.ChannelManager;
import galnofen.android.core.services.Store;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds three opt-out flags kept as the strings "true" or "false" in the Store, and notifies
 * OptOutChangeCallback after each set.
 */
public class OptOut {
	/**
	 * These keys are both the Store keys and the JSON keys used by toJson, so renaming one changes
	 * both the saved data and the output.
	 */
	private static final String KEY_USAGE_TRACKING = "usageTracking";
	private static final String KEY_AD_TRACKING = "adTracking";
	private static final String KEY_LOCATION_TRACKING = "locationTracking";

	private static final Logger log = new Logger(OptOut.class);

	private Store store;
	private CallbackCenter callbackCenter;

	public OptOut(Store store, CallbackCenter callbackCenter) {
		super();
		this.store = store;
		this.callbackCenter = callbackCenter;
	}

	/**
	 * Returns whether opt out is needed for usage tracking
	 * 
	 * @return true if you want opt out for usage tracking, false otherwise
	 */
	public boolean getUsageTracking() {
		// Any read error, including a value that is not a String, yields false, meaning not opted
		// out; a missing value is parsed as false as well.
		boolean optOutUsageTracking;
		try {
			optOutUsageTracking = Boolean.parseBoolean((String) store.get(
                    KEY_USAGE_TRACKING, this));
		} catch (Exception e) {
			optOutUsageTracking = false;
			log.d(e);
		}

		return optOutUsageTracking;
	}

	/**
	 * Set whether opt out is required for usage tracking
	 * 
	 * @param optOut
	 *            true if you want opt out for usage tracking, false otherwise
	 */
	public void setUsageTracking(boolean optOut) {
		// The value is saved before onChanged is called, so listeners reading the getters see the
		// new value.
		store.save(KEY_USAGE_TRACKING, String.valueOf(optOut), this);
		// The callback fires on every set, even when the value has not changed.
		getCallback().onChanged();
	}

	/**
	 * Returns whether opt out is needed for ad tracking
	 * 
	 * @return true if you want opt out for ad tracking, false otherwise
	 */
	public boolean getAdTracking() {
		// Like the usage flag, a missing, unreadable or non-"true" value means false.
		boolean optOutAdTracking;
		try {
			optOutAdTracking = Boolean.parseBoolean((String) store.get(
                    KEY_AD_TRACKING, this));
		} catch (Exception e) {
			optOutAdTracking = false;
			log.d(e);
		}
		return optOutAdTracking;

	}

	/**
	 * Set whether opt out is required for ad tracking
	 * 
	 * @param optOut
	 *            true if you want opt out for ad tracking, false otherwise
	 */
	public void setAdTracking(boolean optOut) {
		store.save(KEY_AD_TRACKING, String.valueOf(optOut), this);
		getCallback().onChanged();
	}

	/**
	 * Returns whether opt out is needed for location tracking
	 * 
	 * @return true if you want opt out for location tracking, false otherwise
	 */
	public boolean getLocationTracking() {
		boolean optOutLocationTracking;
		try {
			// Boolean.parseBoolean ignores case, so stored "TRUE" also reads as true.
			optOutLocationTracking = Boolean.parseBoolean((String) store.get(
                    KEY_LOCATION_TRACKING, this));
		} catch (Exception e) {
			optOutLocationTracking = false;
			log.d(e);
		}
		return optOutLocationTracking;
	}

	/**
	 * Set whether opt out is required for location tracking
	 * 
	 * @param optOut
	 *            true if you want opt out for location tracking, false
	 *            otherwise
     *
	 */
	public void setLocationTracking(boolean optOut) {
		store.save(KEY_LOCATION_TRACKING, String.valueOf(optOut), this);
		getCallback().onChanged();
	}

	/**
	 * Returns opt out settings in json format
	 * 
	 * @return A JSONObject with usageTracking, adTracking, locationTracking as
	 *         keys
	 */
	public JSONObject toJson() {
		// It returns null only if a put throws JSONException; the getters themselves never throw.
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put(KEY_AD_TRACKING, getAdTracking());
			jsonObject.put(KEY_USAGE_TRACKING, getUsageTracking());
			jsonObject.put(KEY_LOCATION_TRACKING, getLocationTracking());
		} catch (JSONException e) {
			jsonObject = null;
			log.d(e);
		}
		return jsonObject;
	}

	/**
	 * The callback is looked up on both the system channel and the default channel each time, so
	 * listeners registered later are still reached.
	 */
	private OptOutChangeCallback getCallback() {
		ChannelManager channelManager = callbackCenter.getChannelManager();
		return callbackCenter.getCallback(OptOutChangeCallback.class,
				channelManager.getSystemChannel(),
                channelManager.getDefaultChannel());
	}

}
