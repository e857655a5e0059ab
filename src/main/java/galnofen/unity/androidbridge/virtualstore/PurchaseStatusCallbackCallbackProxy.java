/*
 * Relays each purchase status event from the virtual store to Unity. Every method builds a
 * callback message from this proxy's object group id and handler class, the event's method name
 * and "PurchaseStatusCallback". It fills the parameters through VirtualStoreJsonHelper and sends
 * the message as a string. Completion and cancel events carry only the package. A purchase failure
 * adds a "virtualStoreException" object. Restore events carry either a "productPackages" array or
 * the exception alone.
 */
package galnofen.unity.androidbridge.virtualstore;

import java.util.HashMap;
import java.util.List;

import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.PurchaseStatusCallback;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.virtualstore.util.VirtualStoreJsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseStatusCallbackCallbackProxy extends BaseGalnofenCallbackProxy implements PurchaseStatusCallback {

    public PurchaseStatusCallbackCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onPurchaseComplete(final ProductPackage productPackage) {

        // The map's initializer runs while the map is built, so the package is serialized, and
        // retained in the ObjectManager by the helper, before the message exists.
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(this.getObjectGroupId(), this.getHandlerClass(), "onPurchaseComplete", "PurchaseStatusCallback", new HashMap<String, Object>(){{
            put("productPackage", VirtualStoreJsonHelper.toJson(productPackage));
        }});
        GalnofenBridge.sendMessageToUnity(msgJson.toString());
    }

    @Override
    public void onPurchaseFail(final ProductPackage productPackage, final VirtualStoreException virtualStoreException) {
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(this.getObjectGroupId(), this.getHandlerClass(), "onPurchaseFail", "PurchaseStatusCallback", new HashMap<String, Object>(){{
            put("productPackage", VirtualStoreJsonHelper.toJson(productPackage));
            // The exception becomes an object holding "type", the simple class name, and
            // "message".
            put("virtualStoreException",VirtualStoreJsonHelper.toJson(virtualStoreException));
        }});
        GalnofenBridge.sendMessageToUnity(msgJson.toString());
    }

    @Override
    public void onPurchaseCancel(final ProductPackage productPackage) {
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(this.getObjectGroupId(), this.getHandlerClass(), "onPurchaseCancel", "PurchaseStatusCallback", new HashMap<String, Object>(){{
            put("productPackage", VirtualStoreJsonHelper.toJson(productPackage));
        }});
        GalnofenBridge.sendMessageToUnity(msgJson.toString());
    }

    @Override
    public void onPurchaseRestoreComplete(final List<ProductPackage> productPackages) {
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(this.getObjectGroupId(), this.getHandlerClass(), "onPurchaseRestoreComplete", "PurchaseStatusCallback", new HashMap<String, Object>(){{
            // One object is added per package, in list order. The for-each reads the final
            // parameter directly, so a null list throws NullPointerException here.
            JSONArray jsonArray = new JSONArray();
            for(ProductPackage productPackage : productPackages){
                jsonArray.put(VirtualStoreJsonHelper.toJson(productPackage));
            }
            put("productPackages", jsonArray);

        }});
        GalnofenBridge.sendMessageToUnity(msgJson.toString());
    }

    @Override
    public void onPurchaseRestoreFail(final VirtualStoreException virtualStoreException) {
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(this.getObjectGroupId(), this.getHandlerClass(), "onPurchaseRestoreFail", "PurchaseStatusCallback", new HashMap<String, Object>(){{
            // Unlike a purchase failure, this failure message carries no package, only the
            // exception.
            put("virtualStoreException", VirtualStoreJsonHelper.toJson(virtualStoreException));
        }});
        GalnofenBridge.sendMessageToUnity(msgJson.toString());
    }



}
