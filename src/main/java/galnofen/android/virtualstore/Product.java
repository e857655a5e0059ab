package galnofen.android.virtualstore;

import android.net.Uri;

import org.json.JSONObject;

/**
 * A product of the virtual store, from its JSON: productId, name, description, type, image, cargo.
 */
public class Product {
	/**
	 * The getters read the JSON on every call, so later changes to it show through.
	 */
	private final JSONObject json;

	public Product(JSONObject json) {
		this.json = json;
	}

	public String getProductId() {
		return json.optString("productId", null);
	}

	public String getName() {
		return json.optString("name", null);
	}

	public String getDescription() {
		return json.optString("description", null);
	}

	/**
	 * The product's type, such as "consumable"; null when the JSON gives none.
	 */
	public String getType() {
		return json.optString("type", null);
	}

	public Uri getImage() {
		String image = json.optString("image", null);
		return image != null ? Uri.parse(image) : null;
	}

	public JSONObject getCargo() {
		// Null when cargo is absent or is not an object.
		return json.optJSONObject("cargo");
	}
}
