package galnofen.android.core.callback;

/**
 * Names the channels that callbacks are registered on: the default channel for the app's (and
 * Unity's) callbacks, the system channel for the SDK's own plugins.
 */
public class ChannelManager {
	/**
	 * Plugins join the system channel when they init and leave it when they unload.
	 */
	private static final String DEFAULT_CHANNEL = "default";
	private static final String SYSTEM_CHANNEL = "system";

	public String getDefaultChannel() {
		return DEFAULT_CHANNEL;
	}

	public String getSystemChannel() {
		return SYSTEM_CHANNEL;
	}
}
