/*
 * Holds one pending reward (campaign, item, reward key and quantity) and lets the app confirm
 * delivery: didGiveRewardItem passes the reward key, exposed as getRTID, back to the SDK given at
 * construction.
 */
package com.igaworks.adpopcorn.cores.reward.pending;

import com.igaworks.adpopcorn.cores.AdPOPcornSDK;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornRewardItem;

public class APRewardPendingModel implements IAdPOPcornRewardItem {

	private String campaignKey;
	private String campaignTitle;
	private String itemKey;
	private String itemName;
	private String rewardKey;
	private int quantity;
	/**
	 * Set only by the constructor; didGiveRewardItem calls through it.
	 */
	private AdPOPcornSDK sdk;
	
	@Override
	public int getRewardQuantity() {
		return this.quantity;
	}
	/**
	 * The only setter; all other fields are fixed once constructed.
	 */
	public void setRewardQuantity(int quantity) {
		this.quantity=quantity;
	}
	@Override
	public String getCampaignKey() {
		return campaignKey;
	}
	@Override
	public String getCampaignTitle() {
		return campaignTitle;
	}
	@Override
	public String getItemKey() {
		return itemKey;
	}
	@Override
	public String getItemName() {
		return itemName;
	}
	@Override
	public String getRTID() {
		return rewardKey;
	}
	@Override
	public void didGiveRewardItem () {
		sdk.didGiveRewardItem(getRTID());
	}
	public APRewardPendingModel(AdPOPcornSDK sdk, String campaignKey, String campaignTitle, String itemKey, String itemName, String rewardKey, int quantity) {
		this.campaignKey=campaignKey;
		this.campaignTitle=campaignTitle;
		this.itemKey=itemKey;
		this.itemName=itemName;
		this.rewardKey=rewardKey;
		this.quantity=quantity;
		this.sdk=sdk;
	}
}
