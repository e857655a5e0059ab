package galnofen.android.optout;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Implementations are found by OptOut through the callback center's system and default channels.
 */
public interface OptOutChangeCallback extends GalnofenCallback {
	/**
	 * Called when any optout settings have changed.
	 */
	public void onChanged();
}
