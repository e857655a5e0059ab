/*
 * Wraps a product message's JSON: the attachment and the bundles are parsed once in the
 * constructor, while the other getters read the JSON on every call.
 */
package galnofen.android.virtualstore;

import java.util.List;

import galnofen.android.message.TextMessage;

import org.json.JSONObject;

/**
 * A message that hands the player products, from its JSON: packageId, source, cargo,
 * attachment {"text"} and productPackageBundles.
 */
public class ProductMessage {
	private final JSONObject json;
	private final TextMessage attachment;
	private final List<ProductPackageBundle> bundles;

	public ProductMessage(JSONObject json) {
		this.json = json;
		JSONObject attachment = json.optJSONObject("attachment");
		// No attachment object gives a null attachment, and an attachment without text gives a
		// TextMessage whose text is null.
		this.attachment = attachment != null ? new TextMessage(attachment.optString("text", null)) : null;
		// A missing bundle array gives an empty list, not null.
		this.bundles = ProductPackageBundle.listOf(json.optJSONArray("productPackageBundles"));
	}

	public String getPackageId() {
		return json.optString("packageId", null);
	}

	public String getSource() {
		return json.optString("source", null);
	}

	public JSONObject getCargo() {
		return json.optJSONObject("cargo");
	}

	public TextMessage getAttachment() {
		return attachment;
	}

	public List<ProductPackageBundle> getProductPackageBundles() {
		return bundles;
	}
}
