package com.igaworks.adpopcorn.interfaces;

/**
 * A reward item that the server holds for the user until the app says it gave it.
 */
public interface IAdPOPcornRewardItem {
	public String getCampaignKey();

	public String getCampaignTitle();

	public String getItemKey();

	public String getItemName();

	public int getRewardQuantity();

	/**
	 * AdPOPcornSDK.didGiveRewardItem sends this id to the server as the rtid parameter.
	 */
	public String getRTID();

	/**
	 * Tells the server that the app gave the item, so it is no longer pending.
	 */
	public void didGiveRewardItem();
}
