package galnofen.android.impl;

import galnofen.android.InvalidArgumentException;

/**
 * The takeover features that Heyzap shows, by their key in requests and envars.
 */
public enum HeyzapFeature {
	INTERSTITIAL("interstitial"), REWARDEDVIDEO("rewardedVideo"), VIDEO("video");

	public final String key;

	HeyzapFeature(String key) {
		this.key = key;
	}

	public static HeyzapFeature lookup(String key) throws InvalidArgumentException {
		for (HeyzapFeature feature : values()) {
			// A null key matches nothing and throws.
			if (feature.key.equals(key)) {
				return feature;
			}
		}
		throw new InvalidArgumentException("unknown feature " + key);
	}
}
