/*
 * Carries one campaign reward item as four strings and implements Parcelable so it can be written
 * into a Parcel, as Intent extras and Bundles require.
 */
package com.igaworks.adpopcorn.cores.jsonparser;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One reward item of a campaign: its image, name, item key and quantity.
 */
public class RewardItemInfo implements Parcelable {
	private String imageUrl;
	private String name;
	private String itemKey;
	/**
	 * Kept as text exactly as received; nothing here checks that it is a number.
	 */
	private String quantity;

	public RewardItemInfo() {
	}

	/**
	 * Reads the strings in the same order writeToParcel writes them; changing one order without
	 * the other swaps fields on the receiving side.
	 */
	private RewardItemInfo(Parcel in) {
		imageUrl = in.readString();
		name = in.readString();
		itemKey = in.readString();
		quantity = in.readString();
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getItemKey() {
		return itemKey;
	}

	public void setItemKey(String itemKey) {
		this.itemKey = itemKey;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageUrl);
		dest.writeString(name);
		dest.writeString(itemKey);
		dest.writeString(quantity);
	}

	/**
	 * Android rebuilds the type through this public static field named CREATOR, which calls the
	 * private Parcel constructor.
	 */
	public static final Parcelable.Creator<RewardItemInfo> CREATOR = new Parcelable.Creator<RewardItemInfo>() {
		public RewardItemInfo createFromParcel(Parcel in) {
			return new RewardItemInfo(in);
		}

		public RewardItemInfo[] newArray(int size) {
			return new RewardItemInfo[size];
		}
	};
}
