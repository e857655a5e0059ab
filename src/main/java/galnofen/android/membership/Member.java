package galnofen.android.membership;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member of the app, by its server id, with the time its session expires (never, unless set).
 */
public class Member {
	private final String id;
	private long expiry = Long.MAX_VALUE;

	/**
	 * Throws JSONException when "id" is absent.
	 */
	public Member(JSONObject json) throws JSONException {
		// Expiry is not read from the JSON and stays at Long.MAX_VALUE.
		this.id = json.getString("id");
	}

	public String getId() {
		return id;
	}

	public JSONObject toJson() throws JSONException {
		// Only the id is written; expiry is not kept.
		return new JSONObject().put("id", id);
	}

	/**
	 * The time in milliseconds at which the session expires.
	 */
	public long getExpiry() {
		return expiry;
	}

	public void setExpiry(long expiry) {
		this.expiry = expiry;
	}

	/**
	 * Expires the session the given number of seconds from now.
	 */
	public void resetExpiry(long seconds) {
		// Example: 60 seconds gives now plus 60000 ms.
		this.expiry = System.currentTimeMillis() + seconds * 1000;
	}

	public boolean isExpired() {
		// Strictly greater, so with the default expiry the session never expires.
		return System.currentTimeMillis() > expiry;
	}
}
