package galnofen.android.virtualstore;

import android.net.Uri;

import java.util.List;

import org.json.JSONObject;

/**
 * A package on sale in the virtual store, from its JSON: packageId, name, description, price,
 * duration, visible, flags, order, section, image, cargo, appStoreInfo and productPackageBundles.
 */
public class ProductPackage {
	private final JSONObject json;
	private final List<ProductPackageBundle> bundles;

	public ProductPackage(JSONObject json) {
		this.json = json;
		// The bundles are parsed once here; the other getters read the JSON on each call.
		this.bundles = ProductPackageBundle.listOf(json.optJSONArray("productPackageBundles"));
	}

	public String getPackageId() {
		return json.optString("packageId", null);
	}

	public String getName() {
		return json.optString("name", null);
	}

	public String getDescription() {
		return json.optString("description", null);
	}

	public double getPrice() {
		// An absent or non-numeric price reads as 0, the same as a free package.
		return json.optDouble("price", 0);
	}

	public long getDuration() {
		return json.optLong("duration", 0);
	}

	public boolean isVisible() {
		// A package is visible unless the JSON says otherwise.
		return json.optBoolean("visible", true);
	}

	public int getFlags() {
		return json.optInt("flags", 0);
	}

	public int getOrder() {
		// An absent order reads as 0, the same as an explicit 0.
		return json.optInt("order", 0);
	}

	public String getSection() {
		return json.optString("section", null);
	}

	public Uri getImage() {
		String image = json.optString("image", null);
		return image != null ? Uri.parse(image) : null;
	}

	public JSONObject getCargo() {
		return json.optJSONObject("cargo");
	}

	/**
	 * The app store's own data of the package, such as its SKU; null when there is none.
	 */
	public JSONObject getAppStoreInfo() {
		return json.optJSONObject("appStoreInfo");
	}

	public List<ProductPackageBundle> getProductPackageBundles() {
		return bundles;
	}
}
