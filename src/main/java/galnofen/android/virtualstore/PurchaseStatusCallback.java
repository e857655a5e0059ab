/*
 * Reports a package purchase as complete, failed with a VirtualStoreException, or cancelled, and a
 * restore as the restored packages or a failure.
 */
package galnofen.android.virtualstore;

import java.util.List;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * The outcome of purchases and restores.
 */
public interface PurchaseStatusCallback extends GalnofenCallback {
	public void onPurchaseComplete(ProductPackage productPackage);

	public void onPurchaseFail(ProductPackage productPackage, VirtualStoreException virtualStoreException);

	public void onPurchaseCancel(ProductPackage productPackage);

	public void onPurchaseRestoreComplete(List<ProductPackage> productPackages);

	public void onPurchaseRestoreFail(VirtualStoreException virtualStoreException);
}
