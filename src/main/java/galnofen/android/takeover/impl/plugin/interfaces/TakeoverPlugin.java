package galnofen.android.takeover.impl.plugin.interfaces;

import galnofen.android.takeover.impl.TakeoverRequest;

/**
 * A plugin that shows takeovers.
 */
public interface TakeoverPlugin {
	/**
	 * Whether this plugin can show the takeover that the request asks for.
	 */
	public boolean isAvailable(TakeoverRequest takeoverRequest);

	public void loadTakeover(TakeoverRequest takeoverRequest);

	/**
	 * Fills in what the request leaves out, such as its feature.
	 */
	public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest);
}
