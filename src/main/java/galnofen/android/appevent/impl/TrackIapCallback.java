/*
 * Receives each stage of an in-app purchase with its TrackIapInfo, and each stage of a restore,
 * which carries no purchase info; failures also get an error map of strings.
 */
package galnofen.android.appevent.impl;

import java.util.HashMap;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Told of the steps of in-app purchases and restores.
 */
public interface TrackIapCallback extends GalnofenCallback {
	public void onPurchaseEventRequest(TrackIapInfo trackIapInfo);

	public void onPurchaseEventComplete(TrackIapInfo trackIapInfo);

	public void onPurchaseEventCancel(TrackIapInfo trackIapInfo);

	public void onPurchaseEventFail(TrackIapInfo trackIapInfo, HashMap<String, String> error);

	public void onRestoreEventRequest();

	public void onRestoreEventComplete(HashMap<String, String> params);

	public void onRestoreEventFail(HashMap<String, String> error);
}
