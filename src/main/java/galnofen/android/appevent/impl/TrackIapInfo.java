/*
 * Reads purchase fields from a JSON object on each call, with defaults for missing keys.
 */
package galnofen.android.appevent.impl;

import org.json.JSONObject;

/**
 * An in-app purchase, from its JSON: transactionId, appStoreSku, appStoreProductTitle, category,
 * price, shippingCost, tax and quantity.
 */
public class TrackIapInfo {
	/**
	 * The given object is kept, not copied, so later changes to it show in the getters.
	 */
	private final JSONObject json;

	public TrackIapInfo(JSONObject json) {
		this.json = json;
	}

	public String getTransactionId() {
		return json.optString("transactionId", null);
	}

	public String getAppStoreSku() {
		return json.optString("appStoreSku", null);
	}

	public String getAppStoreProductTitle() {
		return json.optString("appStoreProductTitle", null);
	}

	public String getCategory() {
		return json.optString("category", null);
	}

	public double getPrice() {
		// 0 when price is missing or not a number; shippingCost and tax work the same way.
		return json.optDouble("price", 0);
	}

	public double getShippingCost() {
		return json.optDouble("shippingCost", 0);
	}

	public double getTax() {
		return json.optDouble("tax", 0);
	}

	public int getQuantity() {
		// A missing quantity counts as one item.
		return json.optInt("quantity", 1);
	}
}
