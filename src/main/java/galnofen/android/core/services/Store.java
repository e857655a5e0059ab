package galnofen.android.core.services;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across restarts in the app's shared preferences. Each owner gets its own keys,
 * named after the owner's class.
 */
public class Store {
	private static final String PREFERENCES = "galnofen_store";
	private final SharedPreferences preferences;

	public Store(Context context) {
		// The private mode keeps the file to this app.
		this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static String keyOf(String key, Object owner) {
		// Example: owner DeviceId, key "installId" gives
		// "galnofen.android.core.services.DeviceId.installId"; all owners of one class share keys.
		return owner.getClass().getName() + "." + key;
	}

	public Object get(String key, Object owner) {
		// Null when absent; the value comes back with whatever type was stored.
		return preferences.getAll().get(keyOf(key, owner));
	}

	public void save(String key, String value, Object owner) {
		// commit writes synchronously; its boolean result is ignored.
		preferences.edit().putString(keyOf(key, owner), value).commit();
	}

	public void remove(String key, Object owner) {
		preferences.edit().remove(keyOf(key, owner)).commit();
	}
}
