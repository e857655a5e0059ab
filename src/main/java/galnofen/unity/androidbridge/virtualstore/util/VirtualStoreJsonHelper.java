/*
 * Converts virtual store objects into the JSON the bridge sends to Unity. Packages and products
 * are retained in the shared ObjectManager and tagged with the returned "objectId". A package
 * nests its bundles, each bundle holds its product and quantity, and app store info goes through
 * BridgedObjectUtil. JSON errors are printed rather than thrown. Package and exception conversions
 * return what they had built, while product and bundle conversions return null.
 */
package galnofen.unity.androidbridge.virtualstore.util;

import java.util.List;

import galnofen.android.virtualstore.Product;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.ProductPackageBundle;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.util.BridgedObjectUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualStoreJsonHelper {

    /**
     * Each call retains the package; ObjectManager compares by identity, so serializing the same
     * package twice yields the same object id.
     */
    public static JSONObject toJson(ProductPackage productPackage){

        JSONObject json = new JSONObject();
        try {
            json.put("cargo", productPackage.getCargo());
            json.put("description", productPackage.getDescription());
            json.put("price", productPackage.getPrice());
            json.put("packageId", productPackage.getPackageId());
            json.put("duration", productPackage.getDuration());
            json.put("name", productPackage.getName());
            json.put("visible", productPackage.isVisible());
            json.put("flags", productPackage.getFlags());
            json.put("order", productPackage.getOrder());
            json.put("section", productPackage.getSection());
            // The image is written only when set, so a package without one has no "image" key.
            if(productPackage.getImage() != null)
            json.put("image", productPackage.getImage().toString());
            json.put("productPackageBundles", toJsonArray(productPackage.getProductPackageBundles()));
            json.put("objectId", ObjectManager.getInstance().retainObject(productPackage));
            json.put("appStoreInfo", BridgedObjectUtil.toJson(ObjectManager.getInstance(), productPackage.getAppStoreInfo()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONArray toJsonArray(List<ProductPackageBundle> productPackageBundles){

        JSONArray array = new JSONArray();
        // The list must not be null, because iteration runs outside any try block.
        for(ProductPackageBundle ppb : productPackageBundles){
            JSONObject json = toJson(ppb);
            // A null result comes only from a bundle whose conversion threw, so the array can be
            // shorter than the list.
            if(json != null)
                array.put(json);
        }
        return array;
    }

    private static JSONObject toJson(ProductPackageBundle ppb){
        JSONObject object = null;
        try{
            object  = new JSONObject();

            object.put("product", toJson(ppb.getProduct()));
            object.put("quantity", ppb.getQuantity());

        } catch (Exception e){
            // a bundle that fails to serialize is skipped by the caller
            object = null;
        }
        return object;
    }

    public static JSONObject toJson(Product product){
        JSONObject json = new JSONObject();
        try {
            json.put("cargo", product.getCargo());
            json.put("description", product.getDescription());
            json.put("productId", product.getProductId());
            // The type is converted with toString. A null type would throw NullPointerException,
            // which this catch for JSONException does not handle.
            json.put("productType", product.getType().toString());
            json.put("name", product.getName());
            if(product.getImage() != null)
            json.put("image", product.getImage().toString());
            json.put("objectId", ObjectManager.getInstance().retainObject(product));
        } catch (JSONException e) {
            e.printStackTrace();
            // Null marks failure. When the bundle conversion puts this null as "product", org.json
            // removes the key instead of throwing.
            json = null;
        }
        return json;
    }
    public static JSONObject toJson(VirtualStoreException e){
        JSONObject json = new JSONObject();
        try {
            // The simple class name keeps the subclass's own name without its package prefix.
            json.put("type", e.getClass().getSimpleName());
            json.put("message", e.getMessage());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return json;
    }

    /**
     * Converts a list of packages. A package whose conversion throws is printed and skipped, so
     * the result may hold fewer entries than the list.
     */
    public static JSONArray toJson(List<ProductPackage> productPackages){
        JSONArray result = new JSONArray();
        for(ProductPackage productPackage : productPackages){
            try {
                // This retains the package once more and puts its "objectId" again; the id is
                // the one the single-package toJson already set.
                String objectId =  ObjectManager.getInstance().retainObject(productPackage);
                // JSONObject.put returns the same object, which lets the chained result go
                // straight into the array.
                JSONObject ppJson = VirtualStoreJsonHelper.toJson(productPackage).put("objectId", objectId);
                result.put(ppJson);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }
}
