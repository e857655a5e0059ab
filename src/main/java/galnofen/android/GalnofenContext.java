/*
 * Holds the Android context, the settings JSON and a DeviceId built from the context and store,
 * and answers questions about the app from them: its app id, network state and package version.
 * The authorization flag and the cargo object are set from outside after construction. Both are
 * volatile, so a write on one thread is seen on the others.
 */
package galnofen.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import galnofen.android.core.services.DeviceId;
import galnofen.android.core.services.Store;

import org.json.JSONObject;

/**
 * What the SDK knows of the app it runs in: its context, its settings and the device's ids.
 */
public class GalnofenContext {
	private final Context context;
	private final JSONObject settings;
	private final DeviceId deviceId;
	private volatile boolean applicationAuthorized;
	/**
	 * Starts as an empty object, so getCargo returns null only if null is set.
	 */
	private volatile JSONObject cargo = new JSONObject();

	public GalnofenContext(Context context, JSONObject settings, Store store) {
		this.context = context;
		this.settings = settings;
		this.deviceId = new DeviceId(context, store);
	}

	public Context getContext() {
		return context;
	}

	public JSONObject getSettings() {
		return settings;
	}

	public String getAppId() {
		return settings.optString("appId", null);
	}

	public DeviceId getDeviceId() {
		return deviceId;
	}

	@SuppressWarnings("deprecation")
	public boolean isOnline() {
		// getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission; with no active network
		// it returns null, which counts as offline.
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public String getPackageVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Whether the server's reply to the start authorized the app id; false until then.
	 */
	public boolean isApplicationAuthorized() {
		return applicationAuthorized;
	}

	public void setApplicationAuthorized(boolean applicationAuthorized) {
		this.applicationAuthorized = applicationAuthorized;
	}

	public JSONObject getCargo() {
		return cargo;
	}

	public void setCargo(JSONObject cargo) {
		this.cargo = cargo;
	}
}
