package galnofen.android.core.services;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.igaworks.adpopcorn.org.openudid.OpenUDID_manager;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * The device's identifiers. An id that the device does not give, or does not allow this app to
 * read, is null. The install id is made once and kept in the Store.
 */
public class DeviceId {
	private final Context context;
	private final Store store;

	public DeviceId(Context context, Store store) {
		this.context = context;
		this.store = store;
	}

	public String getAndroidId() {
		// Null when the secure setting is absent.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public synchronized String getInstallId() {
		// The key is prefixed by Store with this class's name, giving
		// "galnofen.android.core.services.DeviceId.installId".
		String id = (String) store.get("installId", this);
		if (id == null) {
			// A random UUID string of 36 characters; it is saved at once, so later calls return
			// the same id.
			id = UUID.randomUUID().toString();
			store.save("installId", id, this);
		}
		return id;
	}

	@SuppressWarnings("deprecation")
	public String getTeleponyDeviceId() {
		try {
			// RuntimeException covers a SecurityException when the phone-state permission is
			// missing and a null service; either gives null.
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (RuntimeException e) {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	public String getSerialNo() {
		return Build.SERIAL;
	}

	/**
	 * The device's OpenUDID, as the bundled OpenUDID manager keeps it.
	 */
	public String getOpenUdid() {
		// The sync runs before the read so the manager has an id to return.
		OpenUDID_manager.sync(context);
		return OpenUDID_manager.getOpenUDID();
	}

	@SuppressWarnings("deprecation")
	public String getMacAddress() {
		try {
			return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo().getMacAddress();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * ODIN-1: the SHA-1 of the android id, in lowercase hex.
	 */
	public String getOdin1() {
		String androidId = getAndroidId();
		if (androidId == null) {
			return null;
		}
		try {
			// ISO-8859-1 turns each char into one byte; a missing digest or charset gives null.
			return toHex(MessageDigest.getInstance("SHA-1").digest(androidId.getBytes("ISO-8859-1")));
		} catch (Exception e) {
			return null;
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The mask keeps negative bytes at two digits, so -1 becomes "ff"; 20 SHA-1 bytes give
			// 40 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
