package com.igaworks.adpopcorn.interfaces;

import java.util.List;

/**
 * The app's listener of the reward items pending for its user, with the "client" reward server
 * type.
 */
public interface IAdPOPcornRewardItemCallbackListener {
	/**
	 * AdPOPcornSDK calls this on the main thread, only with a non-null list.
	 */
	public void OnGetRewardItems(List<IAdPOPcornRewardItem> rewardItems);
}
