package galnofen.android.core.plugin;

import galnofen.android.GalnofenException;

/**
 * A plugin that is not loaded, or could not be.
 */
public class PluginException extends GalnofenException {
	/**
	 * Thrown by getPlugin for a name that is not loaded or for a plugin whose init failed.
	 */
	public PluginException(String detailMessage) {
		super(detailMessage);
	}
}
