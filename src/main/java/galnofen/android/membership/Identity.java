/*
 * Holds a provider name and an id, read from or written to JSON with "provider" and "id" keys.
 * Equality and hashing use both fields, so identities work as set or map keys.
 */
package galnofen.android.membership;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import galnofen.android.util.GalnofenUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Identity implements Serializable {

	private final String provider;
	private final String id;

	/**
	 * getString throws JSONException when either key is missing.
	 */
	public Identity(JSONObject jIdentity) throws JSONException {
		this.provider = jIdentity.getString("provider");
		this.id = jIdentity.getString("id");
	}

	public Identity(String id, String provider) {
		this.id = id;
		this.provider = provider;
	}

	/**
	 * Stores the enum's lowercase text, so new Identity("42", Provider.Facebook) equals new
	 * Identity("42", "facebook").
	 */
	public Identity(String id, Provider provider) {
		this.id = id;
		this.provider = provider.toString();
	}

	public String getProvider() {
		return this.provider;
	}

	public String getId() {
		return this.id;
	}

	/**
	 * Both fields must be non-null, otherwise hashCode and equals throw NullPointerException.
	 */
	public int hashCode() {
		int result = provider.hashCode();
		result = 31 * result + id.hashCode();
		return result;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Identity)) {
			return false;
		}
		Identity other = (Identity) o;
		return provider.equals(other.provider) && id.equals(other.id);
	}
	
	public JSONObject toJson() {
		Map<String, String> identity = new HashMap<String, String>();
		identity.put("provider", this.getProvider());
		identity.put("id", this.getId());
		return new JSONObject(identity);
	}

	/**
	 * A missing "identities" array gives an empty list; each element must be an object with both
	 * keys, or JSONException is thrown.
	 */
	public static ArrayList<Identity> parse(JSONObject obj) throws JSONException {
		ArrayList<Identity> result = new ArrayList<Identity>();
		JSONArray jIds = GalnofenUtil.getOrElse(obj.optJSONArray("identities"), new JSONArray());
		for (int i = 0; i < jIds.length(); i++)
			result.add(new Identity(jIds.getJSONObject(i)));
		return result;
	}

	/**
	 * Each constant overrides toString with the lowercase string used as the provider value.
	 */
	public enum Provider {
		GooglePlus {
			@Override
			public String toString() {
				return "googleplus";
			}
		},
		Facebook {
			@Override
			public String toString() {
				return "facebook";
			}
		},
		TinyId {
			@Override
			public String toString() {
				return "tinyid";
			}
		};
	}
}
