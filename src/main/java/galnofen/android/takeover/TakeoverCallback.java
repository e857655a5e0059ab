package galnofen.android.takeover;

import galnofen.android.GalnofenException;
import galnofen.android.core.callback.GalnofenCallback;

/**
 * Told how a takeover goes: loaded, failed (with its exception, if any) or dismissed.
 */
public interface TakeoverCallback extends GalnofenCallback {
	public void onTakeoverLoad(TakeoverEvent takeoverEvent, TakeoverResponse takeoverResponse);

	/**
	 * The callers shown add e to the event before this call.
	 */
	public void onTakeoverFail(TakeoverEvent takeoverEvent, GalnofenException e);

	/**
	 * Called once when the shown ad is hidden.
	 */
	public void onTakeoverDismiss(TakeoverEvent takeoverEvent);
}
