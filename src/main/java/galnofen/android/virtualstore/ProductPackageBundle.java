/*
 * Parses one bundle entry; listOf turns an array of entries into the list that ProductMessage and
 * ProductPackage keep.
 */
package galnofen.android.virtualstore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A quantity of one product within a package, from {"product": {...}, "quantity": n}.
 */
public class ProductPackageBundle {
	private final Product product;
	private final int quantity;

	public ProductPackageBundle(JSONObject json) {
		JSONObject product = json.optJSONObject("product");
		this.product = product != null ? new Product(product) : null;
		// A missing quantity counts as 1, and a missing product leaves the product null.
		this.quantity = json.optInt("quantity", 1);
	}

	public Product getProduct() {
		return product;
	}

	public int getQuantity() {
		return quantity;
	}

	static List<ProductPackageBundle> listOf(JSONArray bundles) {
		List<ProductPackageBundle> list = new ArrayList<ProductPackageBundle>();
		// A null array gives an empty list.
		for (int i = 0; bundles != null && i < bundles.length(); i++) {
			list.add(new ProductPackageBundle(bundles.optJSONObject(i)));
		}
		return list;
	}
}
